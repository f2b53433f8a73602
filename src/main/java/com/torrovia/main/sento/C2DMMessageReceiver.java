/*
 * Turns incoming C2DM push broadcasts into system notifications. onReceive accepts only the
 * com.google.android.c2dm.intent.RECEIVE action, copies the payload's string extras and hands them
 * to showNotification. showNotification fills an Intent for PrimaClasse according to the type
 * extra, creates the high-importance channel "100" on Android O and later, and posts a
 * notification whose tap fires that Intent through a PendingIntent. One random id is used as the
 * notification id, the PendingIntent request code and the Intent action. createNotification covers
 * a different set of type values, targets MainActivity and uses the older Notification
 * constructor.
 */
package com.torrovia.main.sento;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

/**
 * The class has no fields, so nothing is kept between broadcasts; each onReceive call works only
 * from the Intent it is given.
 */
public class C2DMMessageReceiver extends BroadcastReceiver
{

	    /**
	     * Any other action, including a null one, is ignored; the constant sits on the left of
	     * equals, so a null action simply fails the test. Each extra read below is null when the
	     * sender omits it, and only type must be present, because showNotification calls equals on
	     * it.
	     */
	    @Override
	    public void onReceive(final Context context, Intent intent)
	    {
	        final String action = intent.getAction();
	 
	        if("com.google.android.c2dm.intent.RECEIVE".equals(action))
	        {
	            Log.w("C2DM", "Received message");
	            final String message = intent.getStringExtra("message");

	            final String title = intent.getStringExtra("title");
	            final String subtitle = intent.getStringExtra("subtitle");
	            final String type = intent.getStringExtra("type");
	            final String target = intent.getStringExtra("target");
	            final String sound = intent.getStringExtra("sound");
	            final String vibrate = intent.getStringExtra("vibrate");
	            final String idNotifica = intent.getStringExtra("idnotifica");
	            
	            final String fchi = intent.getStringExtra("fchi");
	            final String ftipo = intent.getStringExtra("ftipo");
	            final String fquando = intent.getStringExtra("fquando");
	            final String fcosa = intent.getStringExtra("fcosa");
	            final String evento = intent.getStringExtra("evento");
	            

	            // The argument order is not the read order: sound and vibrate come before type and
	            // target, as in the showNotification signature. Swapping two of these strings
	            // would still compile.
	            showNotification(context,message,title,subtitle,sound,vibrate,type,target,fchi,ftipo,fquando,fcosa,idNotifica,evento);
	        }
	 
	    }

		/**
		 * Builds and posts one notification per call. type must be non-null, since every branch
		 * calls type.equals on it. A type matching none of chat, url, home, survey or meeting
		 * still posts a notification, but its Intent then carries only the x_id extra and the
		 * numeric action. titolo and messaggio become the visible title and text whether or not a
		 * branch matched.
		 */
		public void showNotification (Context context,
	              String messaggio,
	              String titolo,
	              String subtitle,
	              String sound,// not used for showing the notification
	              String vibrate,// not used for showing the notification
	              String type,
	              String target,
	              String fchi,
	              String ftipo,
	              String fquando,
	              String fcosa,
	              String idnotifica,
	              String evento) {

	              // An explicit Intent to PrimaClasse, so no intent filter is needed to reach it;
	              // the branches below only add extras to it.
	              Intent notificationIntent = new Intent(context, PrimaClasse.class);
	              
	              GlobalClass gb = (GlobalClass)context.getApplicationContext();


	      		final SharedPreferences sharedPreferences = PreferenceManager
	    				.getDefaultSharedPreferences(context.getApplicationContext());

	    		SharedPreferences.Editor editor = sharedPreferences.edit();

	              // chat is the only branch that uses prossimavista 19 and adds channel, user_id
	              // and user_name, all as empty strings. It also sends the type as chatmessage, so
	              // the outgoing type extra differs from the incoming one.
	              if(type.equals("chat")){
	                  notificationIntent.putExtra("prossimavista","19");
	                  notificationIntent.putExtra("messaggio",messaggio);
	                  notificationIntent.putExtra("titolo", titolo);
	                  notificationIntent.putExtra("objId", target);
	                  notificationIntent.putExtra("type", "chatmessage");
	                  notificationIntent.putExtra("channel","");
	                  notificationIntent.putExtra("user_id", "");
	                  notificationIntent.putExtra("user_name", "");
	                  notificationIntent.putExtra("evento", evento);
	              }


	              // url, home and survey differ only in the type extra they copy, and all three
	              // use prossimavista 0. The checks are separate ifs, but because each compares
	              // the whole string, at most one of them matches a given type.
	              if(type.equals("url")){
	            	  notificationIntent.putExtra("prossimavista","0");
	                  notificationIntent.putExtra("messaggio",messaggio);
	                  notificationIntent.putExtra("titolo", titolo);
	                  notificationIntent.putExtra("objId", target);
	                  notificationIntent.putExtra("type", "url");
	                  notificationIntent.putExtra("evento", evento);

	              }

	              if(type.equals("home")){
	            	  notificationIntent.putExtra("prossimavista","0");
	                  notificationIntent.putExtra("messaggio",messaggio);
	                  notificationIntent.putExtra("titolo", titolo);
	                  notificationIntent.putExtra("objId", target);
	                  notificationIntent.putExtra("type", "home");
	                  notificationIntent.putExtra("evento", evento);

	              }

	              if(type.equals("survey")){
	            	  notificationIntent.putExtra("prossimavista","0");
	                  notificationIntent.putExtra("messaggio",messaggio);
	                  notificationIntent.putExtra("titolo", titolo);
	                  notificationIntent.putExtra("objId", target);
	                  notificationIntent.putExtra("type", "survey");
	                  notificationIntent.putExtra("evento", evento);

	              }

	              // meeting uses prossimavista 13, the only non-zero value apart from chat's 19.
	              if(type.equals("meeting")){
	            	  notificationIntent.putExtra("prossimavista","13");
	                  notificationIntent.putExtra("messaggio",messaggio);
	                  notificationIntent.putExtra("titolo", titolo);
	                  notificationIntent.putExtra("objId", target);
	                  notificationIntent.putExtra("type", "meeting");
	                  notificationIntent.putExtra("evento", evento);

	              }
	              
	        	  editor.commit();

	              // NotificationChannel exists only from API 26 on, so the channel is created
	              // inside this version check. It is re-created on every message, and calling
	              // createNotificationChannel with an id that already exists does not reset the
	              // user's settings for that channel.
	              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                  // Create the NotificationChannel
	                   
	                  int importance = NotificationManager.IMPORTANCE_HIGH;
	                  // The id "100" must match the channel id given to NotificationCompat.Builder
	                  // below. On API 26 and later, a notification that names a channel that does
	                  // not exist is not shown.
	                  NotificationChannel mChannel = new NotificationChannel("100", "canale_notifiche", importance);
	                  mChannel.setDescription("descrizione_canale");
	                  NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
	                  notificationManager.createNotificationChannel(mChannel);
	              }

	              
	              // With FLAG_ACTIVITY_CLEAR_TOP, if PrimaClasse is already in the task, the
	              // activities above it are closed instead of a new copy being stacked on top.
	              notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	              int DELTAID = 8999;
				  Random r = new Random();
				  // nextInt(8999) returns 0 to 8998, so notifID falls between 1000 and 9998. A
				  // draw of 0 gives 1000 and a draw of 8998 gives 9998. Two messages that draw the
				  // same number share an id, and the later notification replaces the earlier one.
				  int notifID = 1000+r.nextInt(DELTAID);
				  notificationIntent.putExtra("x_id", Integer.toString(notifID));
				  // notifID is both this action and the request code below. PendingIntents match
				  // only when the request code and the Intent, compared without extras, are both
				  // equal. Distinct ids therefore stop FLAG_UPDATE_CURRENT from rewriting the
				  // extras of another notification that is still showing.
				  notificationIntent.setAction(Integer.toString(notifID));
	              
	              PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);	              
	              //create notification
	              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

	                  // On API 26 and later the compat builder is tied to channel 100.
	                  // setAutoCancel removes the notification once the user taps it and its
	                  // PendingIntent fires.
	                  NotificationCompat.Builder builder = new  NotificationCompat.Builder(context,"100")
					  .setSmallIcon(R.drawable.icona72)
					  .setContentTitle(titolo)
			  		  .setContentText(messaggio)
			  		  .setAutoCancel(true)
			  		  .setPriority(NotificationCompat.PRIORITY_HIGH)
			  		  .setContentIntent(resultPendingIntent);			
						// notify uses the same notifID as the PendingIntent. Posting again with
						// that id updates this notification instead of adding a new one.
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(notifID, builder.build());
						
	              }else{
	            	  
	            	  // Below API 26 the platform Notification.Builder is used with no channel.
	            	  // The title, text, auto-cancel and content intent are the same as in the
	            	  // branch above.
	            	  final Notification  notification = new  Notification.Builder(context)
						  .setSmallIcon(R.drawable.icona72)
						  .setContentTitle(titolo)
				  		  .setContentText(messaggio)
				  		  .setAutoCancel(true)
 				  		  .setContentIntent(resultPendingIntent)
				  		  .build();
						
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(notifID, notification);
	              }
		}

	/**
	 * sound, vibrate and type must be non-null, since equals is called on each. sound and vibrate
	 * switch on the default sound or vibration only when they equal "1"; any other value, such as
	 * "0" or "", leaves it off. The legacy constructor sets the fixed ticker text "message" and
	 * the current time as the timestamp.
	 */
	public void createNotification (Context context,
	              String messaggio,
	              String titolo,
	              String subtitle,
	              String sound,
	              String vibrate,
	              String type,
	              String target,
	              String fchi,
	              String ftipo,
	              String fquando,
	              String fcosa,
	              String idnotifica) {

	      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	      Notification notification = new Notification(R.drawable.icona72, "message", System.currentTimeMillis());

	      // |= adds FLAG_AUTO_CANCEL, which clears the notification when tapped, without dropping
	      // any flag bits already set.
	      notification.flags |= Notification.FLAG_AUTO_CANCEL;

	      // defaults is a bit mask, so the two settings combine: sound "1" and vibrate "1" give
	      // DEFAULT_SOUND | DEFAULT_VIBRATE.
	      if (sound.equals("1")) {
	          notification.defaults |= Notification.DEFAULT_SOUND;
	      }

	      if (vibrate.equals("1")) {
	          notification.defaults |= Notification.DEFAULT_VIBRATE;
	      }

		  // Each recognised type builds its own MainActivity Intent. home, evento, articolo, url,
		  // cinema and concorso all use prossimavista 0.
		  Intent notificationIntent;
	      // Only home sets FLAG_ACTIVITY_CLEAR_TOP and carries the fchi, fcosa, fquando and ftipo
	      // extras. Its id draw uses the same 1000 to 9998 range as showNotification.
	      if(type.equals("home")){
	          notificationIntent = new Intent(context, MainActivity.class);
	          notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  int DELTAID = 8999;
	    	  Random r = new Random();
			  int notifID = 1000+r.nextInt(DELTAID);
		      notificationIntent.putExtra("prossimavista","0");
	          notificationIntent.putExtra("messaggio",messaggio);
	          notificationIntent.putExtra("titolo", titolo);
		      notificationIntent.putExtra("objId", target);
		      notificationIntent.putExtra("type", "home");
		      notificationIntent.putExtra("idnotifica", "idnotifica");
	          notificationIntent.putExtra("fchi", fchi);
	          notificationIntent.putExtra("fcosa", fcosa);
	          notificationIntent.putExtra("fquando", fquando);
	          notificationIntent.putExtra("ftipo", ftipo);
	      }



		  if(type.equals("evento")){
			 notificationIntent = new Intent(context, MainActivity.class);
		     notificationIntent.putExtra("prossimavista","0");
		     notificationIntent.putExtra("messaggio",messaggio);
		     notificationIntent.putExtra("titolo", titolo);
		     notificationIntent.putExtra("objId", target);
		     notificationIntent.putExtra("type", "evento");
		  }

		  if(type.equals("articolo")){
			 notificationIntent = new Intent(context, MainActivity.class);
		     notificationIntent.putExtra("prossimavista","0");
		     notificationIntent.putExtra("messaggio",messaggio);
		     notificationIntent.putExtra("titolo", titolo);
		     notificationIntent.putExtra("objId", target);
		     notificationIntent.putExtra("type", "articolo");
		  }

		  if(type.equals("url")){
			 notificationIntent = new Intent(context, MainActivity.class);
	         notificationIntent.putExtra("prossimavista","0");
	         notificationIntent.putExtra("messaggio",messaggio);
	         notificationIntent.putExtra("titolo", titolo);
	         notificationIntent.putExtra("objId", target);
	         notificationIntent.putExtra("type", "url");
	      	  }

		  // cinema and concorso put no objId on the Intent, so target is not passed on for these
		  // two types.
		  if(type.equals("cinema")){
			 notificationIntent = new Intent(context, MainActivity.class);
		     notificationIntent.putExtra("prossimavista","0");
		     notificationIntent.putExtra("messaggio",messaggio);
		     notificationIntent.putExtra("titolo", titolo);
		     notificationIntent.putExtra("type", "cinema");
		  }

		  if(type.equals("concorso")){
			 notificationIntent = new Intent(context, MainActivity.class);
		     notificationIntent.putExtra("prossimavista","0");
		     notificationIntent.putExtra("messaggio",messaggio);
		     notificationIntent.putExtra("titolo", titolo);
		     notificationIntent.putExtra("type", "concorso");
		  }
	  }
}
