/*
 * Receives the result of the Facebook login dialog. Each failure path (cancel, dialog error,
 * Facebook error) reports false through MelvinorFacebook.onFacebook and sets facebookLoginDone, so
 * code waiting on the login can continue. On success it saves the session, sets both shared login
 * flags, and then runs the action stored in facebook.action before the login started.
 */
package com.melvinor.snoopyJP;

import android.os.Bundle;
import android.util.Log;

import com.melvinor.facebook.DialogError;
import com.melvinor.facebook.DialogListener;
import com.melvinor.facebook.FacebookException;

class FacebookLoginListener implements DialogListener
{
	final MelvinorFacebook facebook;
	
	FacebookLoginListener(MelvinorFacebook melvinorFacebook)
	{
		this.facebook=melvinorFacebook;
	}
	
	@Override
	public void onCancel() 
	{
		Log.d("Authentication with Facebook cancelled!", "bastards!");
		// Failure paths set only facebookLoginDone; facebookLoggedIn is not changed.
		MelvinorFacebook.onFacebook(false);
		SnoopysStreetFairActivity.facebookLoginDone=true;
	}

	@Override
	public void onError(DialogError error) 
	{
		Log.d("Authentication with Facebook failed!",error.getLocalizedMessage());
		MelvinorFacebook.onFacebook(false);
		SnoopysStreetFairActivity.facebookLoginDone=true;
	}

	@Override
	public void onFacebookError(FacebookException error)
	{
		Log.d("Authentication with Facebook failed!",error.getErrorMessage());
		MelvinorFacebook.onFacebook(false);
		SnoopysStreetFairActivity.facebookLoginDone=true;
	}

	@Override
	public void onComplete(Bundle values) 
	{
		Log.d("loginlistener","Entering...");
		// The session is saved before the pending action runs, so that action uses the saved
		// session.
		this.facebook.saveSession(this.facebook.session);
		
		MelvinorFacebook.onFacebook( true );
		SnoopysStreetFairActivity.facebookLoggedIn=true;
		SnoopysStreetFairActivity.facebookLoginDone=true;
		// continue with the action that was pending when the login started
		switch (this.facebook.action)
		{
		// Unknown action codes do nothing beyond the login itself.
		default:
			break;
		case 4:
			Log.d("loginlistener","post story/pic to the wall");
			this.facebook.postStory();
			break;
		case 0:
			Log.d("loginlistener","post on wall");
			this.facebook.postToWall(this.facebook.message);
			break;
		case 1:
			Log.d("loginlistener","upload picture");
			this.facebook.uploadPicture(this.facebook.message);
			break;
		case 2:
			Log.d("loginlistener","login and fetch user info");
			this.facebook.fetchUserInfo();
			break;
		case 3:
			Log.d("loginlistener","get list of friends");
			this.facebook.fetchFriends();
			break;
		case 9:
			Log.d("loginlistener","get list of Snoopy friends");
			this.facebook.fetchSnoopyFriends();
			break;
		// Action 5 only logs; actions 2 and 8 both fetch user info, and only 2 logs before doing
		// so.
		case 5:
			Log.d("loginlistener","Get The User Info");			
			break;
		case 8:
			this.facebook.fetchUserInfo();
			break;
			
		}
				
	}

}
