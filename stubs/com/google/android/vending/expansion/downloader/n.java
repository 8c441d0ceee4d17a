/*
 * STAND-IN for the downloader's service requests (see h): a(int) sets the download flags (1 allows
 * mobile data), c_() asks to continue, b() to pause, a(Messenger) names the client to report to.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface n {
	void a(int flags);

	void c_();

	void b();

	void a(Messenger client);
}
