/*
 * Builds a spinner adapter over a fixed array of labels, using the platform's simple row layouts
 * for both the closed spinner and its open list.
 */
package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner helpers.
 */
public final class Spinners {

  private Spinners() {
  }

  /**
   * @return an adapter showing {@code items} as simple spinner rows.
   */
  public static ArrayAdapter<CharSequence> newSimpleArrayAdapter(final Context context,
                                                                 final CharSequence[] items) {
    final ArrayAdapter<CharSequence> result =
      new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
    // Without this call, the open list would reuse the closed-row layout instead of the dropdown
    // one.
    result.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    return result;
  }//newSimpleArrayAdapter()

}
