/*
 * Tests the weather widgets against a local HTTP server that reads a temporary places file. The
 * server's address is stored as the library's base URL, and the device's last GPS fix is set near
 * Madrid. The helpers act as the system would: broadcasts go straight to one provider's onReceive,
 * and started IntentServices are run until they stop themselves. The tests then check the drawn
 * text and background per provider, the settings kept per widget, and the refresh alarms. They
 * also check what is shown when the server cannot be reached, both with and without previously
 * kept weather.
 */
package com.pririrex.libs.app_widgets.weather.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider.Settings;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider.SimpleSettings;
import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.commons.R;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowService;
import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppWidgetProviderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
  private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
  private HttpServer server;
  private String baseUrl;

  @Before
  public void setUp() throws Exception {
    // Lines starting with "#" are headers. Madrid's 26.6 is expected as "27°C", so the shown
    // temperature is rounded to whole degrees.
    Path places = tmp.newFile().toPath();
    Files.write(places, Arrays.asList("# name,lat,lon,temperature,conditions",
        "London,51.51,-0.13,14,Cloudy", "Madrid,40.42,-3.70,26.6,Sunny"));
    // Port 0 lets the system pick a free port, which is read back for the URL.
    server = WeatherServer.start(0, places);
    baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // The base URL is itself a stored setting, which is why settings() is never empty once setUp
    // has run.
    SimpleSettings.setValue(app, LibSettings.class, LibSettings.KEY_SERVICE_BASE_URL, baseUrl);
    // The device is near Madrid.
    Location here = new Location(LocationManager.GPS_PROVIDER);
    // 41.0, -3.5 lies much closer to Madrid (40.42, -3.70) than to London, so the expected place
    // is Madrid.
    here.setLatitude(41.0);
    here.setLongitude(-3.5);
    shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  @Test
  public void widgetsShowAndKeepTheWeatherUntilDeleted() throws Exception {
    // Each provider class schedules its own refresh when enabled, giving two alarms.
    place(31, WeatherAppWidgetProvider.class);
    place(32, WeatherAppWidgetProvider__Alt.class);
    assertEquals(2, alarms.getScheduledAlarms().size());
    // 1800000 ms is a 30-minute refresh.
    assertEquals(1800000L, alarms.peekNextScheduledAlarm().interval);
    runStartedServices();

    for (int id = 31; id <= 32; id++) assertEquals("Madrid 27°C Sunny", shown(id));
    // The two provider classes differ in background: the __Alt one draws the alternate colour.
    assertEquals(app.getColor(R.color.nw__weather__background), background(31));
    assertEquals(app.getColor(R.color.nw__weather__background_alternate), background(32));
    // Kept keys follow "app_widget.<id>.place", ".temperature" and ".conditions", one set per
    // widget, beside the base URL.
    Map<String, String> kept = new TreeMap<>();
    kept.put(LibSettings.KEY_SERVICE_BASE_URL, baseUrl);
    for (String id : new String[] {"31", "32"}) {
      kept.put("app_widget." + id + ".place", "Madrid");
      kept.put("app_widget." + id + ".temperature", "27°C");
      kept.put("app_widget." + id + ".conditions", "Sunny");
    }
    assertEquals(kept, settings());

    // The plain widget removed: its keys go in one batch, its refresh is cancelled.
    send(WeatherAppWidgetProvider.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31));
    send(WeatherAppWidgetProvider.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    runStartedServices();
    kept.keySet().removeIf(key -> key.startsWith("app_widget.31."));
    assertEquals(kept, settings());
    assertEquals(1, alarms.getScheduledAlarms().size());

    // The remaining refresh updates all widgets of its provider; failing, it shows the kept weather.
    server.stop(0);
    // Firing the alarm's PendingIntent sends a broadcast, which is delivered only once the main
    // looper is idled.
    alarms.peekNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    // peek leaves the intent queued for runStartedServices; its id list holds only 32, the one
    // widget left under the __Alt provider.
    assertEquals(Arrays.asList(32), shadowOf(app).peekNextStartedService()
        .getIntegerArrayListExtra(WeatherAppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS));
    runStartedServices();
    // The server is stopped, so this text comes from the kept settings.
    assertEquals("Madrid 27°C Sunny", shown(32));
  }

  @Test
  public void serverDownIsShownAndNothingKept() throws Exception {
    server.stop(0);
    place(33, WeatherAppWidgetProvider.class);
    runStartedServices();

    // With nothing fetched, temperature and conditions are empty, and shown() joins "message", ""
    // and "" into "message" followed by two spaces.
    assertEquals(app.getString(R.string.nw__weather__text__service_unreachable) + "  ", shown(33));
    // The one remaining key is the base URL; a failed fetch stores nothing.
    assertEquals(1, settings().size());
  }

  /** What the system sends when a widget is placed. */
  private void place(int id, Class<? extends AppWidgetProvider> provider) throws Exception {
    // Binding ties the id to the provider, so getViewFor works and the provider's alarm can find
    // its widgets.
    widgets.bindAppWidgetId(id, new ComponentName(app, provider));
    // ENABLED precedes UPDATE, the order the system uses for a provider's first widget; it
    // schedules the alarm.
    send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
    send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
  }

  /** Delivers to that receiver only (Robolectric's sendBroadcast also gives it to every receiver whose filter matches). */
  private void send(Class<? extends AppWidgetProvider> provider, Intent intent) throws Exception {
    // A fresh provider instance per broadcast, as the system creates; reflection requires a
    // no-argument constructor.
    provider.getDeclaredConstructor().newInstance().onReceive(app, intent.setComponent(new ComponentName(app, provider)));
  }

  /** Runs each started service (IntentServices) until it stops itself. */
  private void runStartedServices() throws Exception {
    // Also runs services that were started while earlier ones ran, until the queue is empty.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
      // startCommand hands the intent to the IntentService's worker thread, so completion must be
      // polled.
      ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
      ShadowService service = shadowOf(controller.get());
      // Waits at most 1000 × 10 ms = 10 s for stopSelf; after that the service is destroyed
      // anyway.
      for (int i = 0; i < 1000 && !service.isStoppedBySelf(); i++) Thread.sleep(10);
      controller.destroy();
    }
  }

  private String shown(int id) {
    View view = widgets.getViewFor(id);
    StringBuilder result = new StringBuilder();
    for (int res : new int[] {R.id.nw__weather_appwidget__place, R.id.nw__weather_appwidget__temperature, R.id.nw__weather_appwidget__conditions})
      result.append(result.length() > 0 ? " " : "").append(((TextView) view.findViewById(res)).getText());
    return result.toString();
  }

  private int background(int id) {
    // The widget root's background must be a ColorDrawable, or the cast throws.
    return ((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor();
  }

  private Map<String, String> settings() {
    Map<String, String> result = new TreeMap<>();
    // Reads every stored key/value row as strings; the cursor is closed by try-with-resources.
    try (Cursor c = app.getContentResolver().query(SimpleContract.getContentUri(app, LibSettings.class, Settings.class),
        new String[] {Settings.COLUMN_KEY, Settings.COLUMN_VALUE}, null, null, null)) {
      while (c.moveToNext()) result.put(c.getString(0), c.getString(1));
    }
    return result;
  }
}
