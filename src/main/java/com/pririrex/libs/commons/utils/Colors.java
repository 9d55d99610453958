package com.pririrex.libs.commons.utils;

/**
 * Colour helpers.
 */
public final class Colors {

  private Colors() {
  }

  /**
   * @param color a colour.
   * @param alpha the new alpha, 0..255.
   * @return {@code color} with its alpha replaced.
   */
  public static int newColorWithAlpha(final int color, final int alpha) {
    return (color & 0x00ffffff) | (alpha << 24);
  }

}
