/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.fenmemex.ipaydmr.activity;

public abstract class IpayDmrBaseC {
}
