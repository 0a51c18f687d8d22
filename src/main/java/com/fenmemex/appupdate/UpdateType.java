/*
 * Enumerates two update kinds, FLEXIBLE and IMMEDIATE, with no further data.
 */
package com.fenmemex.appupdate;

public enum UpdateType {
    FLEXIBLE,
    IMMEDIATE
}
