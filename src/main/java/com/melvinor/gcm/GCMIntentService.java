/*
 * Handles GCM intents on a worker thread and turns each data message into a status-bar
 * notification. When the phone is asleep or locked, a full-screen alert is started first.
 * onHandleIntent filters by message type, and handleMessage parses the extras into
 * NotificationData and asks shouldShowDialog, using the GcmUtil setting, whether to start the
 * alert. showNotification then tries to download a picture and chooses between a picture layout
 * and a text layout.
 */
package com.melvinor.gcm;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melvinor.snoopyJP.R;
import com.melvinor.snoopyJP.SnoopysStreetFairActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GCMサービス
 */
public class GCMIntentService extends IntentService {
	/**
	 * コンストラクタ
	 */
	public GCMIntentService() {
		super("GCMIntentService");
	}

	/**
	 * Returns null when the URL is null or empty or the connection fails. Redirects are followed,
	 * and connecting and reading each time out after 30 seconds.
	 */
	private InputStream openImageStream(String url) {
		InputStream inputStream = null;
		
		try {
			if (url != null && !"".equals(url)) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.setInstanceFollowRedirects(true);
				inputStream = connection.getInputStream();
			}
		} catch (Exception e) {
			Log.w("GCMIntentService", "connect to background image failed: " + url, e);
		}
		
		return inputStream;
	}
	
	/**
	 * ノーティフィケーションを表示。
	 * @param message メッセージ
	 * @param title タイトル
	 * @param url 画像URL
	 */
	private void showNotification(String message, String title, String url) {
		Bitmap bitmap = null;
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(this, SnoopysStreetFairActivity.class);
		// アプリ起動時
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// タイトル。
		if (title == null || "".equals(title)) {
			title = this.getResources().getString(R.string.app_name);
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.game_icon)
				.setContentTitle(title)
				.setContentText(message);

		InputStream inputStream = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			int width = 0, height = 0;
			inputStream = this.openImageStream(url);

			BitmapFactory.decodeStream(inputStream, null, opt);
			width = opt.outWidth;
			height = opt.outHeight;
			
			int ratio = 1;
			// Halves the size until another halving would take either side below 180 pixels,
			// giving a power-of-two sample size. For example, 800x600 becomes 400x300 with ratio
			// 2, then stops because 300/2 is 150. A failed size read leaves negative sizes, so
			// ratio stays 1.
			while (width/2 >= 180 && height/2 >= 180) {
				width /= 2;
				height /= 2;
				ratio *= 2;
			}
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = ratio;
			Log.i("GCMIntentService", "sample size: " + ratio);

			// The bounds-only pass used up the stream, so a second connection is opened for the
			// real decode. A null stream throws here at the latest, and the catch leaves bitmap
			// null.
			inputStream.close();
			inputStream = this.openImageStream(url);
			bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
		} catch (Exception e) {
		} 
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		
		// Every notification is posted with id 1, so a new message replaces the one still showing.
		Notification notification;
		// With a picture, the expanded view shows it with the message as summary text; without
		// one, the whole message is shown as expanded text.
		if (bitmap != null) {
			Log.i("GCMIntentService", "GCM image[" + bitmap.getWidth() + "," + bitmap.getHeight() + "]");
			notificationBuilder.setContentIntent(contentIntent);
			notification = new NotificationCompat.BigPictureStyle(notificationBuilder)
			    	.bigPicture(bitmap)
			    	.bigLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.game_icon))
			    	.setBigContentTitle(title)
			    	.setSummaryText(message)
			    	.build();
		} else {
			notificationBuilder.setContentIntent(contentIntent);
			notification = new NotificationCompat.BigTextStyle(notificationBuilder)
					.bigText(message)
					.build();
	 	}
		
		// 通知を表示。
		notificationManager.notify(1, notification);
	}
	
	private boolean shouldShowDialog() {
		boolean isVisible = false;
		try {
			boolean isDisplayDialog = GcmUtil.isDisplayDialog(this.getApplicationContext());
			Log.i("GCMIntentService", "Remote Notification dialog: " + isDisplayDialog);
			if (isDisplayDialog) {
  				PowerManager pow = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
				KeyguardManager km = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
				// The dialog is wanted only when the setting allows it and the display is off or
				// the keyguard is up. Any error here counts as no dialog.
				isVisible = !pow.isScreenOn() || km.inKeyguardRestrictedInputMode();
			}
		} catch(Exception e) {
			Log.w("GCMIntentService", "Remote Notification dialog failed.", e);
		}
		return isVisible;
	}
	
	private void handleMessage(Bundle bundle) {
		NotificationData notificationData = NotificationData.fromBundle(bundle);

		// The notification below is posted whether or not the dialog is started.
		if(this.shouldShowDialog()) {
			Intent intent = new Intent(this, AlertDialogActivity.class);
			// NEW_TASK is required to start an activity from a service. NO_HISTORY keeps the alert
			// out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
			notificationData.writeToIntent(intent);
	
			// FLAG_UPDATE_CURRENT makes the pending intent carry this message's extras rather than
			// those of an earlier one with request code 0.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				pendingIntent.send();
			} catch(Exception e) {
				Log.e("GCMIntentService", "Remote Notification dialog failed.", e);
			}
		}
		
		// ノーティフィケーションを表示。
		this.showNotification(notificationData.getMessage(), notificationData.getTitle(), notificationData.getUrl());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// getMessageTypeで内容を判別する。
		String messageType = gcm.getMessageType(intent);

		// Send-error and deleted events are ignored. Only ordinary messages reach handleMessage,
		// whose failures are logged so that the completion call below still runs.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i("GCMIntentService", "Received: " + extras.toString());
				try {
					// Bundle Extrasを解析してノーティフィケーションに表示。
					this.handleMessage(extras);
				} catch (Exception e) {
					Log.e("GCMIntentService", "postNotification failed.", e);
				}
			}
		}
		// Sits after all branches, so the wakeful start is completed for ignored message types
		// too.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
