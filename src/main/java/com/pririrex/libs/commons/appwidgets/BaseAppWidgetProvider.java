package com.pririrex.libs.commons.appwidgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Base app widget provider: it can schedule a repeating refresh of all its widgets. The alarm's
 * broadcast is sent to this provider's own component and ends in {@link #onUpdateAllAppWidgets(Context)}.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

  private static final String ACTION_UPDATE_ALL_APP_WIDGETS
          = BaseAppWidgetProvider.class.getName() + ".UPDATE_ALL_APP_WIDGETS";

  @Override
  public void onReceive(Context context, Intent intent) {
    if (ACTION_UPDATE_ALL_APP_WIDGETS.equals(intent.getAction()))
      onUpdateAllAppWidgets(context);
    else
      super.onReceive(context, intent);
  }//onReceive()

  /**
   * @param context the context.
   * @return the component of this provider (the subclass declared in the manifest).
   */
  protected ComponentName getComponentName(Context context) {
    return new ComponentName(context, getClass());
  }//getComponentName()

  /**
   * Called when the refresh scheduled by {@link #scheduleToUpdateAllAppWidgets(Context, long)} fires.
   *
   * @param context the context.
   */
  protected abstract void onUpdateAllAppWidgets(Context context);

  /**
   * Schedules a repeating refresh of all widgets of this provider; the first one comes after one
   * interval. A new schedule replaces the previous one.
   *
   * @param context        the context.
   * @param intervalMillis the interval, in milliseconds.
   */
  protected void scheduleToUpdateAllAppWidgets(Context context, long intervalMillis) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                                     SystemClock.elapsedRealtime() + intervalMillis,
                                     intervalMillis,
                                     newPendingIntentToUpdateAllAppWidgets(context));
  }//scheduleToUpdateAllAppWidgets()

  /**
   * Cancels the schedule made by {@link #scheduleToUpdateAllAppWidgets(Context, long)}.
   *
   * @param context the context.
   */
  protected void cancelScheduleToUpdateAllAppWidgets(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(newPendingIntentToUpdateAllAppWidgets(context));
  }//cancelScheduleToUpdateAllAppWidgets()

  private PendingIntent newPendingIntentToUpdateAllAppWidgets(Context context) {
    Intent intent = new Intent(ACTION_UPDATE_ALL_APP_WIDGETS).setComponent(getComponentName(context));
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }//newPendingIntentToUpdateAllAppWidgets()

}
