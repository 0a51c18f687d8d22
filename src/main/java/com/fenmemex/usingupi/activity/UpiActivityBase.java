/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.fenmemex.usingupi.activity;

public abstract class UpiActivityBase {
}
