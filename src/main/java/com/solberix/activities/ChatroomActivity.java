package com.solberix.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solberix.R;
import com.solberix.adapters.ChatroomMessageAdapter;
import com.solberix.cometchat.sdk.CometChat;
import com.solberix.factories.URLFactory;
import com.solberix.heartbeats.HybridHeartbeat;
import com.solberix.helpers.MessageHelper;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.StickerClickInterface;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.jsonphp.Lang;
import com.solberix.keyboards.SmileyKeyBoard;
import com.solberix.keyboards.StickerKeyboard;
import com.solberix.models.ChatroomMessage;
import com.solberix.plugins.ChatroomManager;
import com.solberix.plugins.Stickers;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.SessionData;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** A chatroom (extras CHATROOM_ID long, CHATROOM_NAME, CHATROOM_PASSWORD): joins it, shows and sends its messages. */
public class ChatroomActivity extends AppCompatActivity {
    private static final int CAPTURE_IMAGE = 3, CAPTURE_VIDEO = 4;

    EditText messageField;
    View voiceNotebtn, sendButton, dirtyView, viewChatMenu, expandChatMenuBtn, chatFooter;
    SmileyKeyBoard smiliKeyBoard;
    StickerKeyboard stickerKeyboard;
    BottomSheetBehavior sheetCameraBehavior;
    Lang lang;

    private long chatroomId;
    private final List<ChatroomMessage> messageList = new ArrayList<ChatroomMessage>();
    private ChatroomMessageAdapter adapter;
    private MediaRecorder recorder;
    private String recordingPath;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ChatTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_chatroom);
        CometChat.getInstance(this);
        lang = JsonPhp.getInstance().getLang();
        chatroomId = getIntent().getLongExtra("CHATROOM_ID", 0);
        setTitle(getIntent().getStringExtra("CHATROOM_NAME"));

        messageField = (EditText) findViewById(R.id.messageField);
        voiceNotebtn = findViewById(R.id.voiceNotebtn);
        sendButton = findViewById(R.id.sendButton);
        dirtyView = findViewById(R.id.dirtyView);
        viewChatMenu = findViewById(R.id.viewChatMenu);
        expandChatMenuBtn = findViewById(R.id.expandChatMenuBtn);
        chatFooter = findViewById(R.id.chatFooter);
        sheetCameraBehavior = BottomSheetBehavior.from(findViewById(R.id.cameraMenuLayout));
        boolean voiceNotes = !TextUtils.isEmpty(PreferenceHelper.get("VERSION_CODE_VALUE")) && Integer.parseInt(PreferenceHelper.get("VERSION_CODE_VALUE")) >= 564;
        voiceNotebtn.setVisibility(voiceNotes ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(voiceNotes ? View.INVISIBLE : View.VISIBLE);
        messageField.addTextChangedListener(new ChatroomActivityClosure4(this));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChatroomMessage(messageField.getText().toString().trim(), MessageHelper.TYPE_TEXT);
                messageField.setText("");
            }
        });
        smiliKeyBoard = new SmileyKeyBoard(this, messageField);
        findViewById(R.id.btnSmiley).setOnClickListener(new ChatroomActivityClosure5(this));
        if (Stickers.isEnabled()) {
            stickerKeyboard = new StickerKeyboard(this, new StickerClickInterface() {
                @Override
                public void getClickedSticker(int position) {
                    sendChatroomMessage(stickerKeyboard.getClickedSticker(position), MessageHelper.TYPE_STICKER);
                }
            });
            findViewById(R.id.btnSticker).setOnClickListener(new ChatroomActivityClosure6(this));
        } else {
            findViewById(R.id.btnSticker).setVisibility(View.GONE);
        }
        voiceNotebtn.setOnClickListener(new ChatroomActivityClosure7(this));
        expandChatMenuBtn.setOnClickListener(new ChatroomActivityClosure8(this));
        findViewById(R.id.btnCamera).setOnClickListener(new ChatroomActivityClosure9(this));
        dirtyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirtyView.setVisibility(View.GONE);
                sheetCameraBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        findViewById(R.id.menuCapturePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_IMAGE_CAPTURE, CAPTURE_IMAGE);
            }
        });
        findViewById(R.id.menuCaptureVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_VIDEO_CAPTURE, CAPTURE_VIDEO);
            }
        });

        adapter = new ChatroomMessageAdapter(this, messageList);
        ((ListView) findViewById(R.id.listViewChatMessages)).setAdapter(adapter);
        CommonUtils.registerReceiver(this, receiver, HybridHeartbeat.ACTION_CHATROOM_UPDATE);
        if (SessionData.getInstance().getCurrentChatroom() == chatroomId) {
            refresh();
        } else {
            ChatroomManager.joinChatroom(chatroomId, getIntent().getStringExtra("CHATROOM_NAME"), getIntent().getStringExtra("CHATROOM_PASSWORD"), 0, this,
                    new CometchatCallbacks() {
                        @Override
                        public void successCallback() {
                            refresh();
                        }

                        @Override
                        public void failCallback() {
                            Toast.makeText(getApplicationContext(), R.string.cc_join_failed, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        adapter.release();
        if (recorder != null) {
            recorder.release();
        }
        if (isFinishing() && SessionData.getInstance().getCurrentChatroom() == chatroomId) {
            ChatroomManager.leaveChatroom(this);
        }
        super.onDestroy();
    }

    private void refresh() {
        messageList.clear();
        messageList.addAll(ChatroomMessage.getAllMessages(chatroomId));
        adapter.notifyDataSetChanged();
    }

    /** Keeps a message the server has taken (ChatroomActivityClosure36) unless the heartbeat brought it first. */
    void addChatroomMessage(ChatroomMessage message) {
        if (ChatroomMessage.findByRemoteId(message.remoteId) == null) {
            message.save();
        }
        refresh();
    }

    private void sendChatroomMessage(String text, String type) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatroomMessage message = new ChatroomMessage(0, chatroomId, SessionData.getInstance().getId(), "", text, "", type, System.currentTimeMillis(), 1);
        VolleyHelper helper = new VolleyHelper(this, URLFactory.getChatroomURL(), new ChatroomActivityClosure36(this, message));
        helper.addNameValuePair("action", "sendmessage");
        helper.addNameValuePair("id", chatroomId);
        helper.addNameValuePair("message", text);
        helper.addNameValuePair("type", type);
        helper.sendAjax();
    }

    private void sendMedia(File file, final String type) {
        CometChat.getInstance(this).sendMediaMessage(file, String.valueOf(chatroomId), type, true, new Callbacks() {
            @Override
            public void successCallback(JSONObject response) {
                ChatroomMessage message = new ChatroomMessage(response.optLong("id"), chatroomId, SessionData.getInstance().getId(), "",
                        response.optString("message"), response.optString("url"), type, response.optLong("sent"), 1);
                addChatroomMessage(message);
            }

            @Override
            public void failCallback(JSONObject response) {
                Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        return false;
    }

    private void capture(String action, int requestCode) {
        sheetCameraBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        dirtyView.setVisibility(View.GONE);
        if (hasPermission(Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(action), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == CAPTURE_IMAGE && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".png");
                OutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                sendMedia(file, MessageHelper.TYPE_IMAGE);
            } else if (data.getData() != null) {
                boolean image = requestCode == CAPTURE_IMAGE;
                sendMedia(SingleChatActivity.copyToCache(this, data.getData(), image ? ".jpg" : ".mp4"), image ? MessageHelper.TYPE_IMAGE : MessageHelper.TYPE_VIDEO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** First tap records a voice note, the second sends it to the chatroom. */
    void toggleRecording() {
        if (recorder == null) {
            if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
                return;
            }
            recordingPath = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".3gp").getAbsolutePath();
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(recordingPath);
                recorder.prepare();
                recorder.start();
                Toast.makeText(this, R.string.cc_recording, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
            return;
        }
        try {
            recorder.stop();
            sendMedia(new File(recordingPath), MessageHelper.TYPE_AUDIO);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }
}
