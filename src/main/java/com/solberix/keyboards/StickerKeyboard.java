/*
 * Shows the server's stickers as a four-column popup grid, with each image loaded by Glide from
 * its URLFactory sticker URL. A tap reports only the position, then closes the popup. The listener
 * turns that position into a sticker name with getClickedSticker, which indexes the same list the
 * grid shows.
 */
package com.solberix.keyboards;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.solberix.factories.URLFactory;
import com.solberix.interfaces.StickerClickInterface;
import com.solberix.jsonphp.JsonPhp;

import java.util.List;

/** A popup grid of the server's stickers; a tap is reported to the StickerClickInterface. */
public class StickerKeyboard {
    private final PopupWindow popup;
    /**
     * This is the list JsonPhp refills, so grid positions and getClickedSticker stay in step.
     * Field initializers run before the constructor body, so the list is set when the adapter is
     * built.
     */
    private final List<String> stickers = JsonPhp.getInstance().getStickers();

    public StickerKeyboard(final Context context, final StickerClickInterface clickInterface) {
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, stickers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
                // convertView may come from a recycled cell, so every call loads the image for the
                // current position into it.
                Glide.with(context).load(URLFactory.getStickerURL(getItem(position))).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickInterface.getClickedSticker(position);
                // getClickedSticker still works after the popup closes, because it reads the list
                // and not the grid.
                dismissKeyboard();
            }
        });
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, (int) (250 * context.getResources().getDisplayMetrics().density));
    }

    public void showKeyboard(View anchor) {
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
        }
    }

    public boolean isKeyboardVisibile() {
        return popup.isShowing();
    }

    public void dismissKeyboard() {
        popup.dismiss();
    }

    public String getClickedSticker(int position) {
        // Throws IndexOutOfBoundsException if the list was refilled with fewer stickers after the
        // grid was shown.
        return stickers.get(position);
    }
}
