/*
 * Receives sorted sightings from RangeListener and a stop signal from ScanDelegate.
 */
package com.solsabex.sdk;

import java.util.Collection;

public interface ScanCallback
{
  public abstract void onBeaconsRanged(Collection beacons);
  public abstract void onScanStopped();
}
