/*
 * Drives the settings screen the way a user would and checks that each control stores its setting.
 * The update broadcasts are counted against a baseline taken after startup, so only the ones
 * caused by the test are seen. Spinner listeners and the frame-text dialog act only after the main
 * looper is idled. The dialog's saved text must show up both in the settings and on the screen's
 * own text view.
 */
package com.pririrex.piptec.pipboy_live_wallpaper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pririrex.piptec.pipboy_live_wallpaper.ActivitySettings;
import com.pririrex.piptec.pipboy_live_wallpaper.R;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivitySettingsTest {

  /**
   * Must equal the action the wallpaper service listens for, or countUpdates finds nothing.
   */
  private static final String ACTION_UPDATE_WALLPAPER =
    "com.pririrex.piptec.pipboy_live_wallpaper.services.LiveWallpaperService.UPDATE_WALLPAPER";

  /** Each control saves its setting and asks the wallpaper to redraw; the frame-text dialog's OK saves the text. */
  @Test
  public void controlsSaveSettingsAndFrameTextDialogReachesSettings() {
    final Activity activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    // Lets startup work finish so the baseline counts its broadcasts too.
    shadowOf(Looper.getMainLooper()).idle();
    // The same list is counted again later, so broadcasts sent after this point must appear in it.
    final List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
    final int updates = countUpdates(broadcasts);

    // Drawing the clock is on by default, so one click turns it off and sends one update
    // broadcast.
    activity.findViewById(R.id.pipboy_live_wallpaper__switch_draw_clock).performClick();
    assertFalse(LiveWallpaper.isDrawClock(activity));
    assertEquals(updates + 1, countUpdates(broadcasts));

    ((Spinner) activity.findViewById(R.id.pipboy_live_wallpaper__spinner_frame_horizontal_paddings))
      .setSelection(2);
    ((Spinner) activity.findViewById(R.id.pipboy_live_wallpaper__spinner_background_themes))
      .setSelection(1);
    // Spinner selections reach their listeners only when the looper runs, so the settings are read
    // after this idle.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, LiveWallpaper.getFrameHorizontalPaddingIndex(activity));
    // The chosen background must equal entry 1 of the list the spinner shows.
    assertEquals(LiveWallpaper.getBackgrounds(activity).get(1), LiveWallpaper.getBackground(activity));

    activity.findViewById(R.id.pipboy_live_wallpaper__view_group_frame_text).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The frame-text dialog is the latest dialog shown; its input field uses the platform id
    // android.R.id.edit.
    final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(android.R.id.edit)).setText("VAULT 111");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("VAULT 111", LiveWallpaper.getFrameText(activity));
    // Besides the stored text, the screen's row must show the new text.
    assertEquals("VAULT 111", ((TextView) activity
      .findViewById(R.id.pipboy_live_wallpaper__text_frame_text)).getText().toString());
  }

  private static int countUpdates(final List<Intent> broadcasts) {
    int count = 0;
    for (final Intent intent : broadcasts)
      if (ACTION_UPDATE_WALLPAPER.equals(intent.getAction())) count++;
    return count;
  }
}
