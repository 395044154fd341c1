package com.jalvalix.model;

import android.net.nsd.NsdServiceInfo;

import com.firebase.client.annotations.Nullable;

/** Represents a discovered hub which can be commissioned. */
public final class DiscoveredHub {

  private NsdServiceInfo nsdServiceInfo;
  /**
   * Null when the hub cannot be commissioned.
   */
  @Nullable private String hubKey;

  DiscoveredHub(NsdServiceInfo nsdServiceInfo, @Nullable String hubKey) {
    this.nsdServiceInfo = nsdServiceInfo;
    this.hubKey = hubKey;
  }

  /** Returns low level Android object representing service discovered. */
  public NsdServiceInfo getNsdServiceInfo() {
    return nsdServiceInfo;
  }

  /**
   * Returns true if this hub can be successfully commissioned, false otherwise.
   */
  public boolean isAbleToBeCommissioned() {
    // Commissioning ability depends only on whether a hub key was found, not on the service info.
    return hubKey != null;
  }

  /**
   * Returns hubKey which should be used to try commissioning with.
   */
  @Nullable String getHubKey() {
    return hubKey;
  }

}
