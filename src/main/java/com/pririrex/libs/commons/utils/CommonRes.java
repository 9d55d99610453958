package com.pririrex.libs.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common resources shared by the libraries.
 */
public final class CommonRes {

  private CommonRes() {
  }

  /**
   * Date formats. Stored by ordinal, so the declaration order is part of the stored settings.
   */
  public enum DateFormat {
    EEE_MMM_D("EEE, MMM d"),
    D_MMM_YYYY("d MMM yyyy"),
    YYYY_MM_DD("yyyy-MM-dd"),
    MM_DD_YYYY("MM/dd/yyyy");

    /** A {@link SimpleDateFormat} pattern. */
    public final String pattern;

    DateFormat(String pattern) {
      this.pattern = pattern;
    }

    /**
     * @return the current date in this format, to show what the format looks like.
     */
    public CharSequence getSample() {
      return sample(pattern);
    }//getSample()
  }

  /**
   * Time formats. Stored by ordinal, like {@link DateFormat}.
   */
  public enum TimeFormat {
    H24("HH:mm"),
    H12("hh:mm a");

    /** A {@link SimpleDateFormat} pattern. */
    public final String pattern;

    TimeFormat(String pattern) {
      this.pattern = pattern;
    }

    /**
     * @return the current time in this format, to show what the format looks like.
     */
    public CharSequence getSample() {
      return sample(pattern);
    }//getSample()
  }

  /**
   * @return the current date and time in the {@link SimpleDateFormat} pattern.
   */
  private static String sample(String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
  }//sample()
}
