package com.solberix.adapters;

import android.widget.TextView;

class HeaderViewHolder {
    TextView date;
}
