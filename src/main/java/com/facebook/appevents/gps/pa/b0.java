/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.facebook.appevents.gps.pa;

public abstract class b0 {}
