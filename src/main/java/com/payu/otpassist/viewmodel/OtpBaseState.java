/*
 * Empty abstract base class with no members, fields or methods.
 */
package com.payu.otpassist.viewmodel;

public abstract class OtpBaseState {

}
