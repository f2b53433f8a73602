/*
 * Downloads a video on a background thread into files/videos. It then updates the stored message
 * with that remoteId, chatroom or one-to-one, to point at the local copy, or at the remote URL
 * when the download failed. An update broadcast then lets the screens refresh, and the file can be
 * opened when done.
 */
package com.solberix.plugins;

import android.content.Context;
import android.content.Intent;

import com.solberix.heartbeats.HeartbeatOneOnOne;
import com.solberix.heartbeats.HybridHeartbeat;
import com.solberix.helpers.FileOpenIntentHelper;
import com.solberix.helpers.MessageHelper;
import com.solberix.models.ChatroomMessage;
import com.solberix.models.OneOnOneMessage;
import com.solberix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads a shared video into the app's files; the message then points at the local copy. */
public class VideoSharing {

    public static void downloadAndStoreVideo(final String remoteId, final String url, final boolean isChatroom, final boolean openWhenDone) {
        // Read on the calling thread, so MessageHelper must already hold a context.
        final Context context = MessageHelper.getInstance().getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name joins remoteId and the URL's last path segment: remoteId "42" with
                // ".../media/clip.mp4" gives videos/42_clip.mp4, so two messages with the same
                // file name do not collide.
                File file = new File(new File(context.getFilesDir(), "videos"), remoteId + "_" + new File(url).getName());
                try {
                    file.getParentFile().mkdirs();
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream, which ends the loop. Writing only n bytes
                    // keeps a partly filled last buffer exact.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                } catch (Exception e) {
                    Logger.error("video download failed " + e);
                    // null marks failure for the steps below: the message stays TYPE_VIDEO with
                    // the remote URL, and nothing is opened.
                    file = null;
                }
                String type = file == null ? MessageHelper.TYPE_VIDEO : MessageHelper.TYPE_VIDEO_DOWNLOADED;
                String path = file == null ? url : file.getAbsolutePath();
                if (isChatroom) {
                    // remoteId must parse as a long, or this thread ends with
                    // NumberFormatException before the broadcast. A message missing from the store
                    // is skipped, but the broadcast still goes out.
                    ChatroomMessage message = ChatroomMessage.findByRemoteId(Long.parseLong(remoteId));
                    if (message != null) {
                        message.type = type;
                        message.message = path;
                        message.save();
                    }
                } else {
                    OneOnOneMessage message = OneOnOneMessage.findByRemoteId(Long.parseLong(remoteId));
                    if (message != null) {
                        message.type = type;
                        message.message = path;
                        message.save();
                    }
                }
                // setPackage limits the broadcast to this app's receivers, and the action tells
                // the chatroom screen apart from the one-to-one screen.
                context.sendBroadcast(new Intent(isChatroom ? HybridHeartbeat.ACTION_CHATROOM_UPDATE : HeartbeatOneOnOne.ACTION_UPDATE)
                        .setPackage(context.getPackageName()));
                if (openWhenDone && file != null) {
                    FileOpenIntentHelper.openFile(context, path);
                }
            }
        }).start();
    }
}
