/*
 * Logs the outcome of an image upload request. On success it logs the response string; each error
 * callback logs only which kind of failure happened and ignores the exception object and the state
 * argument. The stored facebook reference is not used by any callback.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

import com.melvinor.facebook.FacebookException;
import com.melvinor.facebook.RequestListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class UploadImageListener implements RequestListener
{
	final MelvinorFacebook facebook;
	
	UploadImageListener(MelvinorFacebook melvinorFacebook)
	{
		this.facebook=melvinorFacebook;
	}
	
	@Override
	public void onFacebookError(FacebookException arg0, Object arg1) 
	{
		Log.d("UploadImage Listener ERROR","Facebook");	
	}
	
	@Override
	public void onFileNotFoundException(FileNotFoundException arg0, Object arg1) 
	{
		Log.d("UploadImage Listener ERROR","FileNotFound");
	}
	
	@Override
	public void onIOException(IOException arg0, Object arg1) 
	{
		Log.d("UploadImage Listener ERROR","IoException");
	}

	@Override
	public void onComplete(String arg0, Object arg1) 
	{
		// arg0 is the response body text returned by the request.
		Log.d("UploadImage Listener-OnComplete",arg0);
	}

	@Override
	public void onMalformedURLException(MalformedURLException arg0, Object arg1) 
	{
		Log.d("UploadImage Listener ERROR","Malformedurl");
	}
}
