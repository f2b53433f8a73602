/*
 * Follows the same pattern as the whiteboard screen: a full-screen WebView with JavaScript enabled
 * loads the writeboard page, keyed by the document id from the intent instead of by a room name.
 */
package com.solberix.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.solberix.factories.URLFactory;
import com.solberix.utils.SessionData;

/** The shared document (extra randomId), edited in the server's writeboard page. */
public class WriteBoardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.getSettings().setJavaScriptEnabled(true);
        // The id comes from the randomId extra, and both values are URL-encoded before they are
        // joined into the query.
        web.loadUrl(URLFactory.getWriteBoardURL() + "?action=view&basedata=" + Uri.encode(SessionData.getInstance().getBaseData())
                + "&id=" + Uri.encode(getIntent().getStringExtra("randomId")));
    }
}
