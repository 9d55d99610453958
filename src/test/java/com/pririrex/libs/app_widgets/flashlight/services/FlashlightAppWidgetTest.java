/*
 * Drives the flashlight widget end to end under Robolectric, with a camera that has a flash, a
 * widget bound to the manifest's provider, and one FlashlightSwitcherService shared by taps and
 * the updater. Each step hands the next started service intent to its service by hand. The
 * provider's update starts AppWidgetsUpdaterService, and a tap starts the switcher, which in turn
 * starts the updater. The helpers poll the main looper, because the end of an updater run is only
 * seen when it unbinds the switcher.
 */
package com.pririrex.libs.app_widgets.flashlight.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pririrex.libs.app_widgets.flashlight.R;
import com.pririrex.libs.app_widgets.flashlight.receivers.FlashlightAppWidgetProvider;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class FlashlightAppWidgetTest {

  /**
   * This is the widget id bound in setUp; the 99 used in rulesAndErrorPaths is never bound.
   */
  private static final int ID = 7;
  private static final int ON = R.drawable.nw__flashlight_appwidget__flash_on;
  private static final int OFF = R.drawable.nw__flashlight_appwidget__flash_off;

  private final Application app = RuntimeEnvironment.getApplication();
  private final CameraManager camera = app.getSystemService(CameraManager.class);
  private ShadowAppWidgetManager widgets;
  private ServiceController<FlashlightSwitcherService> switcher;
  private int startId;

  @Before
  public void setUp() throws Exception {
    CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
    // Camera "0" reports a flash, so its torch mode can be read after each switch.
    shadowOf(camera).addCamera("0", flash);

    // The launcher places a widget of the provider the manifest declares, with its xml's layout.
    AppWidgetProviderInfo info = new AppWidgetProviderInfo();
    info.provider = new ComponentName(app, FlashlightAppWidgetProvider.class);
    XmlResourceParser xml = app.getPackageManager()
        .getReceiverInfo(info.provider, PackageManager.GET_META_DATA)
        .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
    while (xml.next() != XmlResourceParser.START_TAG) ;
    // The loop above stops at the first start tag, the root element, whose android:initialLayout
    // gives the layout the widget is drawn with; the value is 0 when the attribute is absent.
    info.initialLayout = xml.getAttributeResourceValue(
        "http://schemas.android.com/apk/res/android", "initialLayout", 0);
    widgets = shadowOf(AppWidgetManager.getInstance(app));
    widgets.addInstalledProvider(info);
    widgets.bindAppWidgetId(ID, info.provider);

    // The one switcher instance, started by taps and bound by the updater.
    switcher = Robolectric.buildService(FlashlightSwitcherService.class).create();
    // Binding to the switcher returns the binder of this same instance, so the updater sees the
    // state the taps changed.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, FlashlightSwitcherService.class), switcher.get().onBind(null));
  }

  @Test
  public void widgetShowsOffThenTapTurnsTorchOn() throws InterruptedException {
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .setComponent(new ComponentName(app, FlashlightAppWidgetProvider.class))
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
    // The update broadcast makes the provider start the updater, and this line runs that start.
    runUpdater(started(AppWidgetsUpdaterService.ACTION_UPDATE_APP_WIDGETS));
    assertEquals(OFF, image());

    // performClick on the drawn view fires the tap's pending intent, which is recorded as a
    // started service.
    image(ID).performClick();
    runUpdater(switchTorch());
    assertTrue(shadowOf(camera).getTorchMode("0"));
    assertEquals(ON, image());
  }

  @Test
  public void rulesAndErrorPaths() throws InterruptedException {
    // No ids: nothing drawn, yet the switcher is unbound.
    runUpdater(AppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(app).build());
    assertNull(widgets.getViewFor(ID));

    // An id without a provider is skipped; the next id is drawn.
    runUpdater(AppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(app, 99, ID).build());
    assertEquals(OFF, image());

    // A second tap switches the torch off, and the switcher stops itself.
    image(ID).performClick();
    // The updater start from this first switch is dropped without being run; only the one after
    // the second tap is run.
    switchTorch();
    image(ID).performClick();
    runUpdater(switchTorch());
    assertFalse(shadowOf(camera).getTorchMode("0"));
    assertEquals(OFF, image());
    assertTrue(shadowOf(switcher.get()).isStoppedBySelf());
  }

  /** Gives the tap's start to the switcher; returns the updater start it makes. */
  private Intent switchTorch() throws InterruptedException {
    // ++startId gives each start its own id, as repeated starts of one running service get.
    switcher.withIntent(started(FlashlightSwitcherService.ACTION_SWITCH_FLASHLIGHT))
        .startCommand(0, ++startId);
    return started(AppWidgetsUpdaterService.ACTION_UPDATE_APP_WIDGETS);
  }

  /** The next service started with this action (binds are recorded too: skipped). */
  private Intent started(String action) throws InterruptedException {
    Intent[] found = new Intent[1];
    await(() -> {
      // Drains the started services in order and drops any without the wanted action; the
      // assignment in the return is always true, so a match ends the wait.
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
        if (action.equals(i.getAction())) return (found[0] = i) != null;
      return false;
    });
    return found[0];
  }

  /** Runs the updater from its intent until it unbinds the switcher (its last step). */
  private void runUpdater(Intent intent) throws InterruptedException {
    // The count is taken first, so only an unbind made during this run ends the wait.
    int unbound = shadowOf(app).getUnboundServiceConnections().size();
    Robolectric.buildService(AppWidgetsUpdaterService.class, intent).create().startCommand(0, 1);
    await(() -> shadowOf(app).getUnboundServiceConnections().size() > unbound);
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Polls for up to 25 seconds, idling the main looper and sleeping 5 ms between checks, and
    // fails with "timed out" once the deadline passes.
    long end = System.currentTimeMillis() + 25000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  private ImageView image(int id) {
    return widgets.getViewFor(id).findViewById(R.id.nw__flashlight_appwidget__image);
  }

  private int image() {
    ImageView image = image(ID);
    assertEquals(View.VISIBLE, image.getVisibility());
    // Returns the resource id the drawable was created from, after asserting the image is visible.
    return shadowOf(image.getDrawable()).getCreatedFromResId();
  }
}
