/*
 * Checks that a provider's scheduled refresh draws every bound widget and that cancelling removes
 * the alarm. The widget id is bound first, and the refresh is run by sending the alarm's
 * PendingIntent and idling the main looper.
 */
package com.pririrex.libs.commons.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import com.pririrex.libs.app_widgets.digital_clock.receivers.DigitalClockAppWidgetProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BaseAppWidgetProviderTest {

  @Test
  public void scheduledRefreshUpdatesAllWidgetsUntilCancelled() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    widgets.bindAppWidgetId(21, new ComponentName(context, DigitalClockAppWidgetProvider.class));
    ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    BaseAppWidgetProvider provider = new DigitalClockAppWidgetProvider();

    // Scheduling only sets the alarm with the given interval; nothing is drawn until it fires.
    provider.scheduleToUpdateAllAppWidgets(context, 60000L);
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(60000L, alarm.interval);
    assertNull(widgets.getViewFor(21));
    // The alarm's broadcast reaches the manifest's receiver, which draws all its widgets.
    alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(widgets.getViewFor(21));

    // After cancelling, no alarm of any kind remains scheduled.
    provider.cancelScheduleToUpdateAllAppWidgets(context);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }
}
