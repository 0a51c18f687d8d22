/*
 * Declares an empty abstract class with no members, which none of the fragments here extend.
 */
package com.fenmemex.ipaydmr.ipayfragment;

public abstract class IpayBaseFragment {
}
