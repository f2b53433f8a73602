package com.solberix.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solberix.mapping.EmojiHashmapUnicodeToDrawable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A TextView that shows the :emoji: codes of its text as the emoji's pictures. */
public class EmojiTextView extends TextView {
    private static final Pattern CODE = Pattern.compile(":[a-z0-9_+-]+:");

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int size = (int) (getTextSize() * 1.2f);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Object drawableId = EmojiHashmapUnicodeToDrawable.emojiMap.get(matcher.group());
            if (drawableId != null) {
                Drawable drawable = getResources().getDrawable((Integer) drawableId);
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(builder, BufferType.SPANNABLE);
    }

    /** True when the text is nothing but known emoji codes (shown large on its own). */
    public static boolean isOnlySmiley(String text) {
        if (text == null || text.trim().isEmpty()) return false;
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            if (!EmojiHashmapUnicodeToDrawable.emojiMap.containsKey(matcher.group())) return false;
        }
        return CODE.matcher(text).replaceAll("").trim().isEmpty();
    }
}
