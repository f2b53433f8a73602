/*
 * Builds one shared lookup from each unicode entry to its drawable when the class loads, by
 * pairing same-index entries of five parallel category lists. Each loop is bounded by the drawable
 * list's size, so extra unicode entries are skipped.
 */
package com.solberix.mapping;

import java.util.HashMap;

/**
 * This class creates the mapping from unicode to drawable using the category lists
 **/

public class EmojiHashmapUnicodeToDrawable {
    /**
     * Untyped map that the static block fills once.
     */
    public static HashMap emojiMap = new HashMap();

    static {
        // A unicode list shorter than its drawable list throws IndexOutOfBoundsException during
        // class loading.
        int size = EmojiDrawableArrayListPeopleCategory.emojiPeople.size();
        for (int i = 0; i < size; i++) {
            emojiMap.put(EmojiUnicodeArrayListPeopleCategory.unicodePeople.get(i), EmojiDrawableArrayListPeopleCategory.emojiPeople.get(i));
        }

        int size1 = EmojiDrawableArrayListNatureCategory.emojiNature.size();
        for (int i = 0; i < size1; i++) {
            emojiMap.put(EmojiUnicodeArrayListNatureCategory.unicodeNature.get(i), EmojiDrawableArrayListNatureCategory.emojiNature.get(i));
        }

        int size2 = EmojiDrawableArrayListObjectsCategory.emojiObjects.size();
        for (int i = 0; i < size2; i++) {
            emojiMap.put(EmojiUnicodeArrayListObjectsCategory.unicodeObjects.get(i), EmojiDrawableArrayListObjectsCategory.emojiObjects.get(i));
        }

        int size3 = EmojiDrawableArrayListCarCategory.emojicars.size();
        for (int i = 0; i < size3; i++) {
            emojiMap.put(EmojiUnicodeArrayListCarCategory.unicodeCar.get(i), EmojiDrawableArrayListCarCategory.emojicars.get(i));
        }

        int size4 = EmojiDrawableArrayListSymbolsCategory.emojiSymbols.size();
        for (int i = 0; i < size4; i++) {
            // Symbols load last, so a key repeated from an earlier category ends up mapped to the
            // symbols drawable.
            emojiMap.put(EmojiUnicodeArrayListSymbolsCategory.unicodeSymbols.get(i), EmojiDrawableArrayListSymbolsCategory.emojiSymbols.get(i));
        }
    }

}
