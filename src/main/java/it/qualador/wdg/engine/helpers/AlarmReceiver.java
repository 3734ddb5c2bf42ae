/*
 * Reacts to a broadcast by clearing the stored "coinsrefill" alarm through
 * PrefsHelper.resettaallarme, then posting a notification that offers the refill bonus. Tapping
 * the notification opens SplashActivity with the extra "refill" set to "yes".
 */
package it.qualador.wdg.engine.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import it.qualador.wdg.R;
import it.qualador.wdg.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PrefsHelper.resettaallarme("coinsrefill", context);
		showNotification(context);
	}
	private void showNotification(Context con) {
		Intent alarmintent = new Intent(con, SplashActivity.class);
		alarmintent.putExtra("refill","yes");
		// Request code 2 with FLAG_UPDATE_CURRENT means each new notification reuses the same
		// PendingIntent and replaces its extras instead of creating another one.
		PendingIntent contentIntent = PendingIntent.getActivity(
				con, 2, alarmintent,
				PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		
		int smallIcon = R.drawable.aaaicon;
		Bitmap largeicon = BitmapFactory.decodeResource(con.getResources(),
				R.drawable.ic_launcher);
		String title = con.getString(R.string.app_name);
		// The amount comes from CoinsConstants, so the text reads as the claim string, then " 15
		// ", then the bonuscoins string.
		String msg = con.getResources().getString(R.string.claim)+" "+CoinsConstants.COINS_WAIT_REFILL_BONUS+" "+con.getResources().getString(R.string.bonuscoins);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(con)
			.setContentTitle(title)
			.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(smallIcon); // imposta l'icona
		mBuilder.setLargeIcon(largeicon);
		
		// This call replaces the earlier setDefaults(DEFAULT_SOUND) rather than adding to it, so
		// the final defaults are lights plus sound.
		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND);
		Notification notObj = mBuilder.build();
		NotificationManager notMgr = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pass the Notification object to the system.
		int notification_id = 1;
		// The id is fixed at 1, so a second broadcast replaces the visible notification instead of
		// stacking a new one.
		notMgr.notify(notification_id, notObj);

	}
}
