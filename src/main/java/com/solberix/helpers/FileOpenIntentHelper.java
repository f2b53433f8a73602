package com.solberix.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileOpenIntentHelper {

    /** Opens a local file or a remote url with the app the system picks for its type. */
    public static void openFile(Context context, String path) {
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "Open file").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
