/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.fenmemex.service;

public abstract class ServiceMarkerC {
}
