// Stand-in for the sign-in service's client (com.melvinor.facebook, not served by any registry):
// how a sign-in or share dialog reports its end.
package com.melvinor.facebook;

import android.os.Bundle;

public interface DialogListener
{
	void onComplete(Bundle values);

	void onFacebookError(FacebookException e);

	void onError(DialogError e);

	void onCancel();
}
