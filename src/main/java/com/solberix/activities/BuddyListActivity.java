/*
 * Keeps two parallel lists, the buddies from Buddy.getAllBuddies and the SingleUser rows the
 * adapter draws. refresh rebuilds both together, so a list position indexes both. refresh runs
 * once on creation and again on every HeartbeatOneOnOne.ACTION_UPDATE broadcast. The chatroom menu
 * item fetches the room list over HTTP and opens the chosen room from a dialog.
 */
package com.solberix.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solberix.R;
import com.solberix.cometchat.sdk.CometChat;
import com.solberix.factories.URLFactory;
import com.solberix.heartbeats.HeartbeatOneOnOne;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.SubscribeCallbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.models.Buddy;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import adapter.BuddylistAdapter;
import pojo.SingleUser;

/**
 * The chat's first screen: logs in when needed (extras SITE_URL, USERNAME, PASSWORD), starts the heartbeat and
 * lists the buddies; a tap opens the conversation, the menu lists the chatrooms.
 */
public class BuddyListActivity extends AppCompatActivity {
    private CometChat cometChat;
    private final List<Buddy> buddies = new ArrayList<Buddy>();
    /**
     * The adapter holds this exact list, so refresh clears and refills it in place and never
     * replaces it.
     */
    private final ArrayList<SingleUser> users = new ArrayList<SingleUser>();
    private BuddylistAdapter adapter;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.ChatTheme);
        super.onCreate(savedInstanceState);
        // The image loader is one shared instance, so init runs only when no earlier screen has
        // already set it up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        ListView list = new ListView(this);
        setContentView(list);
        adapter = new BuddylistAdapter(this, users);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes buddies directly; this works because refresh keeps
                // buddies and users aligned.
                startActivity(new Intent(BuddyListActivity.this, SingleChatActivity.class).putExtra("BUDDY_ID", buddies.get(position).buddyId));
            }
        });
        // Registered before login starts, so an update that arrives during login still triggers
        // refresh.
        CommonUtils.registerReceiver(this, receiver, HeartbeatOneOnOne.ACTION_UPDATE);
        cometChat = CometChat.getInstance(this);
        // A session that is already logged in skips login and subscribes at once.
        if (cometChat.isLoggedIn()) {
            subscribe();
        } else {
            // The credentials come from the launching intent; a missing extra is passed on as
            // null.
            cometChat.login(getIntent().getStringExtra("SITE_URL"), getIntent().getStringExtra("USERNAME"), getIntent().getStringExtra("PASSWORD"), new Callbacks() {
                @Override
                public void successCallback(JSONObject response) {
                    subscribe();
                }

                @Override
                public void failCallback(JSONObject response) {
                    Toast.makeText(getApplicationContext(), getString(R.string.cc_login_failed) + ": " + response.optString("message"), Toast.LENGTH_SHORT).show();
                    // Without a login the screen closes right after the toast.
                    finish();
                }
            });
        }
        // Runs before any login completes and shows whatever getAllBuddies returns now; later
        // broadcasts refresh the list again.
        refresh();
    }

    private void subscribe() {
        // Messages and the online list are ignored here, since the list is redrawn through the
        // broadcast receiver; errors are only logged.
        cometChat.subscribe(true, new SubscribeCallbacks() {
            @Override
            public void gotOnetoOneMessage(JSONObject message) {
            }

            @Override
            public void gotOnlineList(JSONObject buddyList) {
            }

            @Override
            public void onError(JSONObject error) {
                Logger.error("chat heartbeat: " + error.optString("message"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Unsubscribes only when the activity is really finishing, so a configuration change keeps
        // the subscription.
        if (isFinishing()) {
            cometChat.unsubscribe();
        }
        super.onDestroy();
    }

    private void refresh() {
        // Both lists are rebuilt from scratch, so a buddy that is gone from the source also leaves
        // the screen.
        buddies.clear();
        buddies.addAll(Buddy.getAllBuddies());
        users.clear();
        for (Buddy buddy : buddies) {
            users.add(new SingleUser(buddy.name, buddy.avatarURL, buddy.status, buddy.statusMessage));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected checks.
        menu.add(0, 1, 0, R.string.cc_chatrooms);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 1) {
            return super.onOptionsItemSelected(item);
        }
        VolleyHelper helper = new VolleyHelper(this, URLFactory.getChatroomURL(), new VolleyAjaxCallbacks() {
            @Override
            public void successCallback(String response) {
                try {
                    final List<JSONObject> rooms = new ArrayList<JSONObject>();
                    // The room entries are the values of the "chatrooms" object, collected in the
                    // order that keys() yields them.
                    JSONObject list = new JSONObject(response).getJSONObject("chatrooms");
                    for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
                        rooms.add(list.getJSONObject(keys.next()));
                    }
                    // names follows the order of rooms, so the dialog's which index picks the
                    // matching room.
                    String[] names = new String[rooms.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = rooms.get(i).optString("name");
                    }
                    new AlertDialog.Builder(BuddyListActivity.this).setTitle(R.string.cc_chatrooms).setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(BuddyListActivity.this, ChatroomActivity.class)
                                    .putExtra("CHATROOM_ID", rooms.get(which).optLong("id")).putExtra("CHATROOM_NAME", rooms.get(which).optString("name")));
                        }
                    }).show();
                } catch (Exception e) {
                    // If the response cannot be parsed, the stack trace is printed and no dialog
                    // appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void failCallback(String response, boolean connectionError) {
                // Server failures and connection failures show the same message.
                Toast.makeText(getApplicationContext(), R.string.cc_join_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // The request carries action=list; sendAjax sends it and then calls one of the callbacks
        // above.
        helper.addNameValuePair("action", "list");
        helper.sendAjax();
        return true;
    }
}
