/*
 * Reuses PostData unchanged under a type of its own, the type PaymentOptions.postData holds.
 */
package com.payu.india.Model;

import com.payu.paymentparamhelper.PostData;

public class PaymentPostData extends PostData{
}
