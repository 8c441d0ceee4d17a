/*
 * Creates a TaskRunner from the queue taken out of LocalStore, paired with the context that has
 * been held weakly since construction.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 通信結果リザルトを生成する。
 */
public final class RequestResultFactory {
	public final WeakReference contextRef;

	/**
	 * ファクトリを生成する。
	 * @param context
	 */
	public RequestResultFactory(Context context) {
		// The weak reference lets the held context be garbage-collected. If it has been,
		// createResult passes null to TaskRunner, while the store still uses the context passed as
		// the argument.
		this.contextRef = new WeakReference(context);
	}

	/**
	 * リザルトを生成する。
	 * @param context
	 * @return リザルトのインスタンス
	 */
	public TaskRunner createResult(Context context) {
		LocalStore store = new LocalStore(context);
		return new TaskRunner((Context) this.contextRef.get(), store.takeQueue());
	}
}
