/*
 * STAND-IN for Google's push service client (Google Cloud Messaging in Play services), which no
 * registry serves and whose service is gone. It registers without a network: each sender id gets
 * a registration id of its own, kept for this process, and a push is an intent that a test or the
 * launcher sends to com.melvinor.gcm.GCMBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;
	private final Map<String, String> registrations = new HashMap<String, String>();
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		String key = String.join(",", senderIds);
		String id = registrations.get(key);
		if (id == null) {
			// The id is made here and kept per process; the real client fetches it from the push
			// service over the network.
			id = packageName + ":" + key + ":" + UUID.randomUUID();
			registrations.put(key, id);
		}
		return id;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
