package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows one picture (extra INTENT_IMAGE_MESSAGE: url or local path) full screen. */
public class ImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        Glide.with(this).load(getIntent().getStringExtra("INTENT_IMAGE_MESSAGE")).into(image);
    }
}
