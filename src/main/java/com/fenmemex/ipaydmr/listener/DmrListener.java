/*
 * Declares no methods; implementing it only marks a type.
 */
package com.fenmemex.ipaydmr.listener;

public interface DmrListener {
}
