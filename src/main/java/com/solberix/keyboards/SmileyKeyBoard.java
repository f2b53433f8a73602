/*
 * Builds a popup grid from the emoji map. Codes and drawable ids are copied into two parallel
 * lists, and the grid shows the drawables. A tap inserts the matching code at the cursor, and
 * showKeyboard toggles the popup.
 */
package com.solberix.keyboards;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solberix.mapping.EmojiHashmapUnicodeToDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A popup grid of the emoji; a tap writes the emoji's code into the message field. */
public class SmileyKeyBoard {
    private final PopupWindow popup;

    public SmileyKeyBoard(final Context context, final EditText messageField) {
        final List<String> codes = new ArrayList<String>();
        final List<Integer> drawables = new ArrayList<Integer>();
        // Both lists are filled in one pass over the map, so index i in codes, index i in
        // drawables and grid position i all refer to the same emoji. Keys must be String and
        // values Integer, or the casts throw.
        for (Object entry : EmojiHashmapUnicodeToDrawable.emojiMap.entrySet()) {
            codes.add((String) ((Map.Entry) entry).getKey());
            drawables.add((Integer) ((Map.Entry) entry).getValue());
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        // Resource 0 is never inflated, because getView is overridden to build a plain ImageView,
        // reusing convertView when the grid recycles one.
        grid.setAdapter(new ArrayAdapter<Integer>(context, 0, drawables) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
                image.setImageResource(getItem(position));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectionStart gives -1 when the field has no cursor; Math.max turns that
                // into 0, so the code then goes at the start of the text.
                messageField.getText().insert(Math.max(0, messageField.getSelectionStart()), codes.get(position));
            }
        });
        // Converts 250 dp to pixels: at density 2.0 the popup is 500 px tall and as wide as the
        // window.
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, (int) (250 * context.getResources().getDisplayMetrics().density));
    }

    /** Shows the grid above the anchor, or hides it when shown. */
    public void showKeyboard(View anchor) {
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // With Gravity.BOTTOM the y offset lifts the popup's bottom edge by the anchor's
            // height: a 120 px anchor leaves the popup's bottom 120 px above the window bottom.
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
        }
    }
}
