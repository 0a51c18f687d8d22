/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.fenmemex.adapter;

public abstract class AdapterBase {

}
