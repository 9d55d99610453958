/*
 * Hosts the wallpaper settings screen: onCreate sets up the builder with the toolbar as action
 * bar, horizontal padding and FragmentActivitySettings.
 */
package com.pririrex.piptec.pipboy_live_wallpaper;

import android.os.Bundle;

import com.pririrex.piptec.pipboy_live_wallpaper.fragments.FragmentActivitySettings;

import bratania.android.fad7.ActivityWithFragments;

public class ActivitySettings extends ActivityWithFragments {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    assignIntentBuilder().setUseToolbarAsActionBar()
                         .setPadding(Padding.HORIZONTAL)
                         .setFragment(FragmentActivitySettings.class);
    // The builder is configured first, so the call to super.onCreate comes after it.
    super.onCreate(savedInstanceState);
  }
}
