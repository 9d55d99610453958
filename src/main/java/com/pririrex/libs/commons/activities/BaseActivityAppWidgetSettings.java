package com.pririrex.libs.commons.activities;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import bratania.android.fad7.ActivityWithFragments;

/**
 * Base of the app widgets' settings (configure) activities. The widget id comes from the launching
 * intent; the result stays {@link #RESULT_CANCELED} until the screen sets another one, and the
 * activity finishes at once without a valid widget id.
 */
public abstract class BaseActivityAppWidgetSettings extends ActivityWithFragments {

  /**
   * {@code boolean}: {@code true} when the settings of a widget already placed are edited,
   * {@code false} (default) when a new widget is being configured.
   */
  public static final String EXTRA_UPDATE_EXISTING_APP_WIDGET
          = BaseActivityAppWidgetSettings.class.getName() + ".UPDATE_EXISTING_APP_WIDGET";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A widget host that gets no result, e.g. when the user leaves with Back, drops the widget.
    setResult(RESULT_CANCELED);

    super.onCreate(savedInstanceState);

    if (getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) finish();
  }//onCreate()

  /**
   * @return the widget id of the launching intent, or {@link AppWidgetManager#INVALID_APPWIDGET_ID}.
   */
  public int getAppWidgetId() {
    return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                   AppWidgetManager.INVALID_APPWIDGET_ID);
  }//getAppWidgetId()

  /**
   * @return the value of {@link #EXTRA_UPDATE_EXISTING_APP_WIDGET} in the launching intent.
   */
  public boolean isUpdatingExistingAppWidget() {
    return getIntent().getBooleanExtra(EXTRA_UPDATE_EXISTING_APP_WIDGET, false);
  }//isUpdatingExistingAppWidget()

}
