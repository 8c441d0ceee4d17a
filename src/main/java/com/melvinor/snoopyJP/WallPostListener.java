/*
 * Listener for the Facebook wall-post dialog. Cancel and both error kinds are only logged, and
 * completion does nothing. Unlike the login listener, it sets no shared flags and does not call
 * MelvinorFacebook.onFacebook.
 */
package com.melvinor.snoopyJP;

import android.os.Bundle;
import android.util.Log;

import com.melvinor.facebook.DialogError;
import com.melvinor.facebook.DialogListener;
import com.melvinor.facebook.FacebookException;

class WallPostListener implements DialogListener
{
	final MelvinorFacebook facebook;
	
	WallPostListener(MelvinorFacebook melvinorFacebook)
	{
		this.facebook=melvinorFacebook;
	}
	@Override
	public void onCancel()
	{
		Log.d("WallPost Listener Cancel","hmmmm...");
	}
	@Override
	public void onError(DialogError arg0)
	{
		Log.d("WallPost Listener Error","Dialog");
	}
	@Override
	public void onFacebookError(FacebookException arg0)
	{
		Log.d("WallPost Listener Error","FaceBook");
	}

	@Override
	public void onComplete(Bundle arg0)
	{
		// The bundle from a finished post is ignored.
		;
	}
}
