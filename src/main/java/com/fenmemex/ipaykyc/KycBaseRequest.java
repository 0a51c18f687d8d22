/*
 * Abstract base type for the KYC package; it declares no members.
 */
package com.fenmemex.ipaykyc;

public abstract class KycBaseRequest {
}
