package com.pririrex.libs.app_widgets.digital_clock.receivers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.widget.RemoteViews;

import com.pririrex.libs.commons.appwidgets.BaseAppWidgetProvider;
import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.piptec.pipboy_live_wallpaper.R;

/**
 * Digital clock widget. The {@link android.widget.TextClock} of its layout keeps the time current;
 * an update only draws the look: normal, or alternate for ids marked by
 * {@link CommonSettings#setAppWidgetAlternate(int, boolean)}.
 */
public class DigitalClockAppWidgetProvider extends BaseAppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		updateAllAppWidgets(context, appWidgetIds);
	}

	@Override
	protected void onUpdateAllAppWidgets(Context context)
	{
		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(getComponentName(context));

		updateAllAppWidgets(context, appWidgetIds);
	}

	/**
	 * Draws each widget of {@code appWidgetIds}; null draws none.
	 */
	protected void updateAllAppWidgets(Context context, int[] appWidgetIds)
	{
		if (appWidgetIds == null)
			return;

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Resources res = context.getResources();

		for (int aid : appWidgetIds)
		{
			boolean alternate = CommonSettings.isAppWidgetAlternate(aid);

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.nw__digital_clock__appwidget);
			views.setTextColor(R.id.nw__digital_clock__appwidget__text_clock,
					res.getColor(alternate ? R.color.nw__digital_clock__text_alternate : R.color.nw__digital_clock__text));
			views.setInt(R.id.nw__digital_clock__appwidget__root, "setBackgroundColor",
					res.getColor(alternate ? R.color.nw__digital_clock__background_alternate : R.color.nw__digital_clock__background));

			appWidgetManager.updateAppWidget(aid, views);
		}
	}
}
