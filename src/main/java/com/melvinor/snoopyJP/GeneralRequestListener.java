/*
 * Request listener that only logs which outcome happened. It ignores the exception objects, the
 * response text and the state objects it is given, and the stored facebook reference is not used
 * by any of its callbacks.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

import com.melvinor.facebook.FacebookException;
import com.melvinor.facebook.RequestListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class GeneralRequestListener implements RequestListener 
{
	final MelvinorFacebook facebook;
	
	public GeneralRequestListener(MelvinorFacebook melvinorFacebook)
	{
		this.facebook=melvinorFacebook;
	}

	@Override
	public void onFacebookError(FacebookException arg0, Object arg1) {
		Log.d("GeneralInfo","FacebookError");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException arg0, Object arg1) {
		Log.d("GeneralInfo","FileNotFound");
	}

	@Override
	public void onIOException(IOException arg0, Object arg1) {
		Log.d("GeneralInfo","IOException");
	}

	@Override
	public void onComplete(String arg0, Object arg1) {
		Log.d("LogoutRequestListener", "logout");
	}

	@Override
	public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
		Log.d("GeneralInfo","Malformed URL");
	}

}
