/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.fenmemex.secure;

public abstract class PinBase {
}
