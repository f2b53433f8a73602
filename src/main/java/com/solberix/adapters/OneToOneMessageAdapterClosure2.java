/*
 * Glide listener for an image message. When the picture is ready, it hides the loading wheel,
 * makes the bubble and its arrow transparent, and swaps imageHolder for customImageHolder. Both
 * methods return false, so Glide still delivers the result to its target itself.
 */
package com.solberix.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solberix.R;

class OneToOneMessageAdapterClosure2 implements RequestListener<String, GlideDrawable> {
    private final MessageViewHolder holder;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure2(OneToOneMessageAdapter adapter, MessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        // On failure nothing in the row changes, so the wheel stays visible.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        holder.wheel.setVisibility(View.GONE);
        GradientDrawable _gd;
        // messageArrow's background must be a LayerDrawable with a layerItemRightArrow layer
        // holding a RotateDrawable around a GradientDrawable; any other structure makes these
        // casts throw ClassCastException.
        LayerDrawable _ld = (LayerDrawable) holder.messageArrow.getBackground();
        final RotateDrawable target1 = (RotateDrawable) _ld.findDrawableByLayerId(R.id.layerItemRightArrow);
        _gd = (GradientDrawable) target1.getDrawable();
        // "#00000000" has alpha 0, so the arrow, and below it the bubble, become fully transparent
        // and only the image shows.
        _gd.setColor(Color.parseColor("#00000000"));
        _gd = (GradientDrawable) holder.normalMessageContainer.getBackground();
        _gd.setColor(Color.parseColor("#00000000"));
        holder.customImageHolder.setVisibility(View.VISIBLE);
        holder.imageHolder.setVisibility(View.GONE);
        return false;
    }
}
