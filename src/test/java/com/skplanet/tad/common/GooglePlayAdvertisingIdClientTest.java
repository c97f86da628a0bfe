/*
 * Checks GooglePlayAdvertisingIdClient.getAdvertisingIdInfo under Robolectric. With the Play Store
 * package installed and a service bound for the advertising-id intent, it returns that service's
 * id and limit flag. It refuses to run on the main thread or without the store package.
 */
package com.skplanet.tad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import wan.util.voiceanswer.AdvertisingIdServiceStandIn;

/** Advertising-id look-up. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayAdvertisingIdClientTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  // Runs the look-up on a worker thread while the main looper delivers the connection.
  private GooglePlayAdvertisingIdClient.AdvertisingIdInfo lookUpOffMainThread() throws Exception {
    // The look-up blocks until its service connection arrives, and Robolectric delivers that
    // connection on the main looper, so the test thread keeps idling the looper until the worker's
    // task finishes; get rethrows any failure wrapped in ExecutionException.
    FutureTask<GooglePlayAdvertisingIdClient.AdvertisingIdInfo> task =
        new FutureTask<>(() -> GooglePlayAdvertisingIdClient.getAdvertisingIdInfo(app));
    new Thread(task).start();
    while (!task.isDone()) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return task.get();
  }

  @Test
  public void returnsIdAndFlagFromPlayServices() throws Exception {
    PackageInfo store = new PackageInfo();
    store.packageName = "com.android.vending";
    // Without this package the look-up fails with NameNotFoundException, as the second test shows.
    shadowOf(app.getPackageManager()).installPackage(store);
    AdvertisingIdServiceStandIn service = new AdvertisingIdServiceStandIn(true);
    // The bind intent is matched by its action and package, so the client's bind lands on this
    // service object, whose id the test then expects back.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
        new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);

    GooglePlayAdvertisingIdClient.AdvertisingIdInfo info = lookUpOffMainThread();
    assertEquals(service.advertisingId, info.getAdvertisingId());
    assertTrue(info.isLimitAdTrackingEnabled());
  }

  @Test
  public void refusesMainThreadAndMissingPlayStore() {
    // The test itself runs on the main looper thread, so a direct call throws; the worker-thread
    // call then fails because no store package is installed.
    assertThrows(IllegalStateException.class, () -> GooglePlayAdvertisingIdClient.getAdvertisingIdInfo(app));
    ExecutionException thrown = assertThrows(ExecutionException.class, this::lookUpOffMainThread);
    assertTrue(thrown.getCause() instanceof PackageManager.NameNotFoundException);
  }
}
