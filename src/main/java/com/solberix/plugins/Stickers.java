package com.solberix.plugins;

import com.solberix.jsonphp.JsonPhp;

public class Stickers {

    /** Stickers are on when the server lists a sticker set. */
    public static boolean isEnabled() {
        // Reflects the list as last set by setJsonPhp.
        return !JsonPhp.getInstance().getStickers().isEmpty();
    }
}
