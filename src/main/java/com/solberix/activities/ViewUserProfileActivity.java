/*
 * Shows one buddy's profile: it looks the buddy up by the id from the launching intent, fills the
 * window title and the name, status and status message views, and loads the avatar picture with
 * Glide.
 */
package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solberix.R;
import com.solberix.models.Buddy;

/** A buddy's name, picture, status and status message (extra BUDDY_ID, long). */
public class ViewUserProfileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_view_profile);
        // A missing extra reads as id 0, and a null lookup closes the screen before any view is
        // filled.
        Buddy buddy = Buddy.getBuddyDetails(getIntent().getLongExtra("BUDDY_ID", 0));
        if (buddy == null) {
            finish();
            return;
        }
        setTitle(buddy.name);
        ((TextView) findViewById(R.id.profileName)).setText(buddy.name);
        ((TextView) findViewById(R.id.profileStatus)).setText(buddy.status);
        ((TextView) findViewById(R.id.profileStatusMessage)).setText(buddy.statusMessage);
        // Without an avatar URL the avatar view keeps the image from its layout.
        if (!TextUtils.isEmpty(buddy.avatarURL)) {
            Glide.with(this).load(buddy.avatarURL).into((ImageView) findViewById(R.id.profileAvatar));
        }
    }
}
