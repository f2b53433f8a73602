/*
 * Opens the image preview for a handwritten image, passing the stored file path, not a message, as
 * the INTENT_IMAGE_MESSAGE extra.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class ChatroomMessageAdapterClosure5 implements View.OnClickListener {

    final String handwritefilepath;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure5(ChatroomMessageAdapter adapter, String handwritefilepath) {
        this.adapter = adapter;
        this.handwritefilepath = handwritefilepath;
    }

    @Override
    public void onClick(View v) {
        try {

            Intent intent = new Intent(adapter.getContext(), ImagePreviewActivity.class);
            // The path is used as given, with no check for null or empty.
            intent.putExtra("INTENT_IMAGE_MESSAGE", handwritefilepath);
            adapter.getContext().startActivity(intent);
            // Tapped on image
        } catch (Exception ex) {
            // Errors are only printed, inside a second try, so a failed launch leaves the row as
            // it was.
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
