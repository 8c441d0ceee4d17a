/*
 * A package-private class with no fields, methods or constructors.
 */
package com.melvinor.snoopyJP;

class EmptyMarker {
}
