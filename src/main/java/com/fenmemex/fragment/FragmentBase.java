/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.fenmemex.fragment;

public abstract class FragmentBase
{}
