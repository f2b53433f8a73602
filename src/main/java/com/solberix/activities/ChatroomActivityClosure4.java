/*
 * Swaps the voice-note and send buttons as the message field changes: send shows while there is
 * text, and voice note shows when the field is empty.
 */
package com.solberix.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.solberix.helpers.PreferenceHelper;

class ChatroomActivityClosure4 implements TextWatcher {

    final ChatroomActivity activity;

    ChatroomActivityClosure4(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        // The swap runs only when the stored VERSION_CODE_VALUE is non-empty and parses to 564 or
        // more. A non-numeric value makes parseInt throw.
        if (!TextUtils.isEmpty(PreferenceHelper.get("VERSION_CODE_VALUE")) && Integer.parseInt(PreferenceHelper.get("VERSION_CODE_VALUE")) >= 564) {
            // Reads the field itself, not charSequence. INVISIBLE keeps each button's layout
            // space, so the footer does not shift.
            if (activity.messageField.getText().toString().length() > 0) {
                activity.voiceNotebtn.setVisibility(View.INVISIBLE);
                activity.sendButton.setVisibility(View.VISIBLE);
            } else {
                activity.voiceNotebtn.setVisibility(View.VISIBLE);
                activity.sendButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
