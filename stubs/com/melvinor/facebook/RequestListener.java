// Stand-in for the sign-in service's client (com.melvinor.facebook, not served by any registry):
// how a Graph or REST request reports its answer. Listeners implement it under two sets of names
// (onComplete/onIOException/... or onResponse/onIOError/...); the client calls the first set, which
// hands on to the second, so both kinds get the answer.
package com.melvinor.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface RequestListener
{
	void onFacebookError(FacebookException e, Object state);

	default void onComplete(String response, Object state)
	{
		onResponse(response, state);
	}

	default void onIOException(IOException e, Object state)
	{
		onIOError(e, state);
	}

	default void onFileNotFoundException(FileNotFoundException e, Object state)
	{
		onFileNotFound(e, state);
	}

	default void onMalformedURLException(MalformedURLException e, Object state)
	{
		onMalformedURL(e, state);
	}

	default void onResponse(String response, Object state)
	{
	}

	default void onIOError(IOException e, Object state)
	{
	}

	default void onFileNotFound(FileNotFoundException e, Object state)
	{
	}

	default void onMalformedURL(MalformedURLException e, Object state)
	{
	}
}
