// Stand-in for the sign-in service's client (com.melvinor.facebook, not served by any registry):
// an error answer from the service. The stand-in never raises it.
package com.melvinor.facebook;

public class FacebookException extends RuntimeException
{
	public String getErrorMessage()
	{
		return getMessage();
	}
}
