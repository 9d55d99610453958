/*
 * Checks that DigitalClockAppWidgetProvider and its __Alt variant name the same provider xml in
 * the manifest. It also checks that a widget placed for each is flagged and coloured by its own
 * kind: CommonSettings marks only the __Alt widget as alternate, and each clock gets its matching
 * text colour.
 */
package com.pririrex.libs.app_widgets.digital_clock.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;
import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.piptec.pipboy_live_wallpaper.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DigitalClockAppWidgetProviderTest {

  @Test
  public void bothReceiversDrawTheirPlacedWidgets() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    // Each receiver's meta-data must name the same provider xml, so both offer the same widget
    // layout and sizes.
    for (Class<?> provider : new Class<?>[] {DigitalClockAppWidgetProvider.class, DigitalClockAppWidgetProvider__Alt.class})
      assertEquals(R.xml.nw__digital_clock__appwidget_provider, context.getPackageManager()
          .getReceiverInfo(new ComponentName(context, provider), PackageManager.GET_META_DATA)
          .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));

    // createWidget calls the provider's onUpdate, as placing a widget does.
    int layout = R.layout.nw__digital_clock__appwidget;
    int normal = widgets.createWidget(DigitalClockAppWidgetProvider.class, layout);
    // Both widgets are created with one layout, so any colour difference comes from the provider
    // and not the layout.
    int alternate = widgets.createWidget(DigitalClockAppWidgetProvider__Alt.class, layout);

    assertFalse(CommonSettings.isAppWidgetAlternate(normal));
    assertTrue(CommonSettings.isAppWidgetAlternate(alternate));
    assertEquals(context.getColor(R.color.nw__digital_clock__text), clockColor(widgets, normal));
    assertEquals(context.getColor(R.color.nw__digital_clock__text_alternate), clockColor(widgets, alternate));
  }

  /**
   * Reads the text colour of the clock view in the views last applied to the widget.
   */
  private static int clockColor(ShadowAppWidgetManager widgets, int appWidgetId) {
    TextView clock = widgets.getViewFor(appWidgetId).findViewById(R.id.nw__digital_clock__appwidget__text_clock);
    return clock.getCurrentTextColor();
  }
}
