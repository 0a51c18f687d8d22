/*
 * Declares an empty class with no fields or methods.
 */
package com.fenmemex.network;

public class NetworkPlaceholder {
}
