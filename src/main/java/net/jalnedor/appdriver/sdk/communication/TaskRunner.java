package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * TaskRunner  Class runs the queued requests in order; if a request fails, the remaining queue is saved.
 */
public final class TaskRunner implements Runnable {

	private final Queue<AdRequest> taskQueue;
	final WeakReference<Context> contextRef;

	/**
	 * UID 
	 */
	public String uid;
	
	@SuppressWarnings("unchecked")
	public TaskRunner (final Context context, final List<?> queue) {
		contextRef = new WeakReference<Context>(context);
		if (null != queue) {
			// Unchecked cast: any non-AdRequest elements only fail later, when they are used in
			// run.
			taskQueue = new LinkedList<AdRequest>((Collection<? extends AdRequest>) queue);
		} else {
			taskQueue = new LinkedList<AdRequest>();
		}
	}

	public final void clearQueue() {
		taskQueue.clear();
	}

	public final void enqueue(AdRequest request) {
		taskQueue.add(request);
	}

	public final Queue<AdRequest> getTaskQueue() {
		return taskQueue;
	}

	@Override
	public final void run() {
		Log.i("appdriver-log", "Communication Start");
		LocalStore localStore = null;

		try {
			localStore = new LocalStore(contextRef.get());

			// When communication is not allowed, the queue is left as it is and is not saved.
			if(SdkConfig.getInstance(contextRef.get()).canCommunicate()) {
				// Sending Start
				while (!taskQueue.isEmpty()) {
					// The request is only peeked, and it is polled after onRequestComplete succeeds.
					// A failed request therefore stays at the head and is saved with the rest.
					final AdRequest taskRequest = taskQueue.peek();
					try {
						taskRequest.uid = this.uid;
						final ApiCall call = new ApiCall(contextRef.get(), taskRequest);

						// Get response
						final ApiResponse response = call.execute();

						// Response processing
						taskRequest.onRequestComplete(contextRef.get(), response, this);

						// Poll Queue
						taskQueue.poll();
					} catch (Exception e) {
						Log.e("appdriver-log", "queue task exception", e);
						// Any failure stops the loop, and the catch below saves whatever is still
						// unsent.
						throw new RequestParseException("queue task exception");
					}
				}

				// Notify on the main thread
				if (this.uid != null) {
					final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
					mainThreadHandler.post(new MainThreadNotifier(this));
				}
			}
			Log.i("appdriver-log", "Communication End");

		} catch (RequestParseException e) {
			if (null != localStore) {
				localStore.saveQueue(taskQueue);
			}
			Log.e("appdriver-log", "Communication aborted");
		} catch (final Throwable t) {
			if (null != localStore) {
				localStore.saveQueue(taskQueue);
			}
			Log.e("appdriver-log", "SDK internal error", t);
		}
	}
}
