/*
 * Receives the grid position of a tapped sticker; StickerKeyboard.getClickedSticker maps it to a
 * name.
 */
package com.solberix.interfaces;

public interface StickerClickInterface {
    void getClickedSticker(int position);
}
