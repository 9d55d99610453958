package com.pririrex.libs.commons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Reads the library attributes of theme styles (see the styleable {@code Nw_Commons__Theme}).
 */
public final class Themes {

  public static final Typeface TYPEFACE_MONOSPACE = Typeface.MONOSPACE;

  private Themes() {
  }

  /**
   * @param context  the context.
   * @param resTheme the theme style.
   * @return the style's {@code nw_commons__theme_id}, or 0 when it has none.
   */
  public static int getThemeId(final Context context, final int resTheme) {
    final TypedArray a = context.obtainStyledAttributes(resTheme, R.styleable.Nw_Commons__Theme);
    try {
      return a.getInt(R.styleable.Nw_Commons__Theme_nw_commons__theme_id, 0);
    } finally {
      a.recycle();
    }
  }//getThemeId()

  /**
   * The colour of a theme and its title. Parcelable, so objects holding one can be parcelled.
   */
  public static class ColorScheme implements Parcelable {

    /**
     * @param context  the context.
     * @param resTheme the theme style.
     * @return its {@code nw_commons__color_scheme_color} (0 when missing) and
     * {@code nw_commons__color_scheme_title}.
     */
    public static ColorScheme getColorScheme(final Context context, final int resTheme) {
      final TypedArray a = context.obtainStyledAttributes(resTheme, R.styleable.Nw_Commons__Theme);
      try {
        return new ColorScheme(a.getColor(R.styleable.Nw_Commons__Theme_nw_commons__color_scheme_color, 0),
                               a.getResourceId(R.styleable.Nw_Commons__Theme_nw_commons__color_scheme_title, 0),
                               a.getText(R.styleable.Nw_Commons__Theme_nw_commons__color_scheme_title));
      } finally {
        a.recycle();
      }
    }//getColorScheme()

    public final int color;

    /** The title as a string resource, or 0 when the style gives it as plain text. */
    private final int mResTitle;

    private final CharSequence mTitle;

    private ColorScheme(final int color, final int resTitle, final CharSequence title) {
      this.color = color;
      mResTitle = resTitle;
      mTitle = title;
    }

    public CharSequence getTitle(final Context context) {
      return mResTitle != 0 ? context.getText(mResTitle) : mTitle;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeInt(color);
      dest.writeInt(mResTitle);
      TextUtils.writeToParcel(mTitle, dest, flags);
    }

    public static final Creator<ColorScheme> CREATOR = new Creator<ColorScheme>() {
      @Override
      public ColorScheme createFromParcel(final Parcel source) {
        return new ColorScheme(source.readInt(), source.readInt(),
                               TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source));
      }

      @Override
      public ColorScheme[] newArray(final int size) {
        return new ColorScheme[size];
      }
    };

  }//ColorScheme

}
