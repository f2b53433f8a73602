/*
 * Opens a room's whiteboard as a full-screen WebView page with JavaScript enabled, passing the
 * session base data and the room name as URL-encoded query parameters.
 */
package com.solberix.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.solberix.factories.URLFactory;
import com.solberix.utils.SessionData;

/** The shared whiteboard of a room (extra ROOM_NAME), drawn in the server's whiteboard page. */
public class WhiteboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        setContentView(web);
        // Uri.encode escapes characters such as '&' and '=' so that the base data and room name
        // cannot split the query string.
        web.loadUrl(URLFactory.getWhiteBoardURL() + "?action=view&basedata=" + Uri.encode(SessionData.getInstance().getBaseData())
                + "&room=" + Uri.encode(getIntent().getStringExtra("ROOM_NAME")));
    }
}
