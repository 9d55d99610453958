package com.pririrex.libs.app_widgets.weather.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.commons.R;
import com.pririrex.libs.commons.utils.CommonSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the weather service (base address: {@link LibSettings#getServiceBaseUrl(Context)}) for the
 * current conditions at the device's last known location, shows them in the given weather app
 * widgets and keeps them in {@link LibSettings}. The request is
 * {@code <base>current?lat=<degrees>&lon=<degrees>}; the answer is JSON with {@code place},
 * {@code temperature} (degrees C) and {@code conditions}.
 */
public class WeatherAppWidgetsUpdaterService extends IntentService {

    private static final String CLASSNAME = WeatherAppWidgetsUpdaterService.class.getName();

    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    /**
     * {@code ArrayList<Integer>}
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    private static final int TIMEOUT_MILLIS = 15000;

    public WeatherAppWidgetsUpdaterService() {
        super(CLASSNAME);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || !ACTION_UPDATE_APP_WIDGETS.equals(intent.getAction()))
            return;

        ArrayList<Integer> appWidgetIds = intent.getIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS);
        if (appWidgetIds == null || appWidgetIds.isEmpty())
            return;

        // One request serves every widget: they all show the device's place.
        JSONObject weather = null;
        int resMessage = 0;
        Location location = getLastKnownLocation();
        if (location == null)
            resMessage = R.string.nw__weather__text__location_unknown;
        else {
            try {
                weather = fetchWeather(location);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                resMessage = R.string.nw__weather__text__service_unreachable;
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = new RemoteViews(getPackageName(),
                    CommonSettings.isAppWidgetAlternate(appWidgetId)
                            ? R.layout.nw__weather_appwidget__alt : R.layout.nw__weather_appwidget);

            String[] shown;
            if (weather != null) {
                shown = new String[]{weather.optString("place"),
                        getString(R.string.nw__weather__text__temperature,
                                Math.round(weather.optDouble("temperature"))),
                        weather.optString("conditions")};
                LibSettings.AppWidgets.setWeather(this, appWidgetId, shown[0], shown[1], shown[2]);
            } else {
                // The widget shows again the weather it kept; only where nothing is kept does it
                // say why there is no weather.
                shown = LibSettings.AppWidgets.getWeather(this, appWidgetId);
                if (shown == null)
                    shown = new String[]{getString(resMessage), null, null};
            }

            rv.setTextViewText(R.id.nw__weather_appwidget__place, shown[0]);
            rv.setTextViewText(R.id.nw__weather_appwidget__temperature, shown[1]);
            rv.setTextViewText(R.id.nw__weather_appwidget__conditions, shown[2]);

            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * @return the newest last known location of the enabled providers, or {@code null}.
     */
    @SuppressWarnings("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location result = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (result == null || location.getTime() > result.getTime()))
                result = location;
        }
        return result;
    }

    private JSONObject fetchWeather(@NonNull Location location) throws IOException, JSONException {
        Uri uri = Uri.parse(LibSettings.getServiceBaseUrl(this)).buildUpon()
                .appendPath("current")
                .appendQueryParameter("lat", String.valueOf(location.getLatitude()))
                .appendQueryParameter("lon", String.valueOf(location.getLongitude()))
                .build();

        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) > 0; )
                body.write(buffer, 0, count);
            in.close();

            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds intents for this service. The widget ids travel as an ArrayList<Integer> extra.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private final Intent mResult;

        public static IntentBuilder newAppWidgetsUpdater(@NonNull Context context,
                                                         @NonNull int... appWidgetIds) {
            return new IntentBuilder(context, ACTION_UPDATE_APP_WIDGETS)
                    .addAppWidgetIds(appWidgetIds);
        }

        public IntentBuilder(@NonNull Context context, @NonNull String action) {
            mContext = context;
            mResult = new Intent(action, null, context, WeatherAppWidgetsUpdaterService.class);
        }

        @NonNull
        public Intent build() {
            return mResult;
        }

        public void start() {
            mContext.startService(build());
        }

        @NonNull
        public IntentBuilder addAppWidgetIds(@Nullable int... appWidgetIds) {
            if (appWidgetIds == null || appWidgetIds.length == 0)
                return this;

            // Read, extend, put back, so repeated calls accumulate ids.
            ArrayList<Integer> list = mResult.getIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS);
            if (list == null) list = new ArrayList<>();

            for (int appWidgetId : appWidgetIds)
                list.add(appWidgetId);

            mResult.putIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS, list);

            return this;
        }
    }

}
