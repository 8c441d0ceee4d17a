/*
 * Declares an empty package-private class with no members.
 */
package com.melvinor.snoopyJP;

class Placeholder
{
}
