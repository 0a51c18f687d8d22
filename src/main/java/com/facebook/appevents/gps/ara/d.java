package com.facebook.appevents.gps.ara;

import android.os.OutcomeReceiver;

public abstract class d {
  /** Casts an object to {@code android.os.OutcomeReceiver}. */
  public static OutcomeReceiver a(Object object) {
    // The cast throws ClassCastException if the object is not an OutcomeReceiver.
    return (OutcomeReceiver) object;
  }
}
