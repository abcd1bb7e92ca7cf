/*
 * Acts as the bootstrap notifier that RegionBootstrap calls when the scanner's region is entered
 * or left. On entry it registers the scanner's RangeListener, sends the beacon service a message
 * with what 2 carrying the region and the current scan settings, and records the region in
 * rangedRegions. On exit it first tells the static callback that scanning stopped, then sends what
 * 3 and removes the region by unique id. Both paths need API 18 and a bound service messenger:
 * below 18 only a warning is logged, and an unbound messenger raises a RemoteException that is
 * only printed.
 */
package com.solsabex.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;

import com.solsabex.sdk.altbeacon.beacon.BeaconManager;
import com.solsabex.sdk.altbeacon.beacon.Region;
import com.solsabex.sdk.altbeacon.beacon.logging.LogManager;
import com.solsabex.sdk.altbeacon.beacon.service.StartRMData;
import com.solsabex.sdk.altbeacon.beacon.startup.BootstrapNotifier;

import java.util.Iterator;

/** Starts and stops ranging for the scanner's region. */
final class ScanDelegate implements BootstrapNotifier
{
	final BeaconScanner scanner;

	ScanDelegate(BeaconScanner scanner)
	{
		this.scanner = scanner;
	}

	@Override
	public final Context getApplicationContext()
	{
		// Returns the context set in the BeaconScanner constructor.
		return scanner.context;
	}

	/** Startup includes ranging */
	@Override
	public final void didEnterRegion()
	{
		try
		{
			// The notifier is set before the message is sent, so results that arrive afterwards
			// already find the listener.
			scanner.beaconManager.setRangeNotifier(scanner.rangeNotifier);
			BeaconManager beaconManager = scanner.beaconManager;
			Region region = scanner.region;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				LogManager.w("BeaconManager","Not supported prior to SDK 18.  Method invocation will be ignored");
			} else {
				if(beaconManager.serviceMessenger == null)
				{
					// The exception is caught below, so the failure is only printed and the region
					// is not recorded.
					throw new RemoteException("The BeaconManager is not bound to the service.  Call beaconManager.bind(BeaconConsumer consumer) and wait for a callback to onBeaconServiceConnect()");
				} else {
					Message msg = Message.obtain(null, 2, 0, 0);
					// The periods are the manager's current values, which were applied once in the
					// BeaconScanner constructor.
					msg.obj = new StartRMData(region, beaconManager.getPackageName(), beaconManager.getScanPeriod(), beaconManager.getBetweenScanPeriod(), beaconManager.backgroundMode);
					beaconManager.serviceMessenger.send(msg);
					synchronized(beaconManager.rangedRegions) {
						// The region is added only after send succeeds, because a RemoteException
						// from send skips this step.
						beaconManager.rangedRegions.add(region);
					}
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public final void didExitRegion()
	{
		// The callback is told first, before the API and binding checks, so onScanStopped fires
		// even when no stop message is sent.
		if(BeaconScanner.callback != null) {
			BeaconScanner.callback.onScanStopped();
		}
		try
		{
			BeaconManager beaconManager = scanner.beaconManager;
			Region region = scanner.region;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				LogManager.w("BeaconManager","Not supported prior to SDK 18.  Method invocation will be ignored");
			} else {
				if(beaconManager.serviceMessenger == null)
				{
					throw new RemoteException("The BeaconManager is not bound to the service.  Call beaconManager.bind(BeaconConsumer consumer) and wait for a callback to onBeaconServiceConnect()");
				} else {
					// Same payload as in didEnterRegion(), with what 3 instead of 2.
					Message msg = Message.obtain(null, 3, 0, 0);
					msg.obj = new StartRMData(region, beaconManager.getPackageName(), beaconManager.getScanPeriod(), beaconManager.getBetweenScanPeriod(), beaconManager.backgroundMode);
					beaconManager.serviceMessenger.send(msg);
					synchronized(beaconManager.rangedRegions) {
						Iterator iterator = beaconManager.rangedRegions.iterator();
						Region toRemoveOld = null;
						// This is a plain scan over the list that ends at the iterator's end.
						do
						{
							if(!iterator.hasNext())
								break;
							Region rangedRegion = (Region)iterator.next();
							// Compares unique ids, not identity. If several match, the last one is
							// removed. If none match, removing null changes nothing.
							if(region.getUniqueId().equals(rangedRegion.getUniqueId())) {
								toRemoveOld = rangedRegion;
							}
						} while(true);
						beaconManager.rangedRegions.remove(toRemoveOld);
					}
				}
			}

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
}
