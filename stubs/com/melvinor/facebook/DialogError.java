// Stand-in for the sign-in service's client (com.melvinor.facebook, not served by any registry):
// the error a sign-in or share dialog reports. The stand-in never raises it.
package com.melvinor.facebook;

public class DialogError extends Throwable
{
}
