/*
 * Holds the date label of a header row, together with a reference to a one-to-one message adapter.
 */
package com.solberix.adapters;

import android.widget.TextView;

class HeaderViewHolder {
    private final OneToOneMessageAdapter adapter;
    TextView date;

    HeaderViewHolder(OneToOneMessageAdapter adapter) {
        this.adapter = adapter;
    }
}
