package com.facebook.appevents.gps.pa;

import android.adservices.customaudience.JoinCustomAudienceRequest;

public abstract class p {
  /** Constructs a new {@code JoinCustomAudienceRequest.Builder} instance. */
  public static JoinCustomAudienceRequest.Builder a() {
    // Each call returns a fresh, unconfigured builder; callers set its fields before building.
    return new JoinCustomAudienceRequest.Builder();
  }
}
