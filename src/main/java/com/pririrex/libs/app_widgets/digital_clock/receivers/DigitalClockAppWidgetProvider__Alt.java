/*
 * Marks every widget id passed to either update path as alternate in CommonSettings, then hands
 * the same ids to the parent class, so both entry points store the flag before the parent's update
 * work runs.
 */
package com.pririrex.libs.app_widgets.digital_clock.receivers;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.pririrex.libs.commons.utils.CommonSettings;

public class DigitalClockAppWidgetProvider__Alt extends DigitalClockAppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// A null or empty id array skips flagging but is still passed to the parent.
		if (appWidgetIds != null && appWidgetIds.length > 0)
		{
			for (int aid : appWidgetIds)
			{
				CommonSettings.setAppWidgetAlternate(aid, true);
			}
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	protected void updateAllAppWidgets(Context context, int[] appWidgetIds)
	{
		if (appWidgetIds != null && appWidgetIds.length > 0)
		{
			for (int aid : appWidgetIds)
			{
				CommonSettings.setAppWidgetAlternate(aid, true);
			}
		}

		// Flags are stored first because the parent call comes last.
		super.updateAllAppWidgets(context, appWidgetIds);
	}
}
