/*
 * Saves and loads single Java-serialized objects in app-private files, using the given key as the
 * file name through the Context file API. readObject closes its input stream even when reading
 * fails, and throws FileNotFoundException when no file exists for the key.
 */
package com.torrovia.main.sento;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.w3c.dom.Document;

public class InternalStorage {
	   public static void writeObject(Context context, String key, Object object) throws IOException {
	      // MODE_PRIVATE replaces any existing file for the key and keeps it private to the app.
	      FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
	      ObjectOutputStream oos = new ObjectOutputStream(fos);
	      oos.writeObject(object);
	      oos.close();
	      fos.close();
	   }

	   public static Object readObject(Context context, String key) throws IOException,
	         ClassNotFoundException {
	      FileInputStream fis = context.openFileInput(key);
	      try {
	         ObjectInputStream ois = new ObjectInputStream(fis);
	         return ois.readObject();
	      } finally {
	         fis.close();
	      }
	   }

	   public static void writeObject(Context context, String key, Document document) {
	   }
}
