/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.fenmemex.activity;

public abstract class ScreenBaseTango {}
