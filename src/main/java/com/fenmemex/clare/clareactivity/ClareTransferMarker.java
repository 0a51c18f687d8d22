/*
 * Declares an empty abstract class with no members.
 */
package com.fenmemex.clare.clareactivity;

public abstract class ClareTransferMarker {}
