/*
 * Settings screen for the live wallpaper. onCreateView binds the layout's switches, spinners, seek
 * bars and frame-text row; onViewCreated loads each one from the saved LiveWallpaper settings and
 * then attaches shared listeners. Each listener routes by view id to the matching LiveWallpaper
 * setter, then calls LiveWallpaperService.updateWallpaper so the wallpaper is redrawn. Frame text
 * is edited in a FragmentTextInput dialog, whose confirmation comes back as a Message to the
 * Messenger this fragment hands out through getMessenger.
 */
package com.pririrex.piptec.pipboy_live_wallpaper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pririrex.libs.commons.Themes;
import com.pririrex.libs.commons.fragments.FragmentTextInput;
import com.pririrex.libs.commons.utils.Spinners;
import com.pririrex.piptec.pipboy_live_wallpaper.R;
import com.pririrex.piptec.pipboy_live_wallpaper.services.LiveWallpaperService;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper.Background;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper.Background.BackgroundLinesBlur;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper.Background.BackgroundLinesSize;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

import java.util.List;

public class FragmentActivitySettings extends Fad7
  implements MessengerProvider<Fad7> {

  /**
   * Receives results from child dialogs; it is created with the fragment, so it outlives view
   * recreation, but the handler below touches mTextFrameText and so needs the view to exist.
   */
  private final Messenger mFad7Messenger = new Messenger(new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      // msg.obj is expected to be the sending Fad7; the instanceof check below then filters for
      // text-input dialogs.
      final Fad7 fad7 = (Fad7) msg.obj;

      if (fad7 instanceof FragmentTextInput)
        switch (msg.what) {
          // Only MSG_TEXT_CONFIRMED from a FragmentTextInput is handled, and every other code is ignored. The
          // text is saved, shown in the row and then redrawn. This is the only place a frame text
          // change reaches the wallpaper.
          case FragmentTextInput.MSG_TEXT_CONFIRMED: {
            final CharSequence frameText = fad7.getCharSequenceValue(0);
            LiveWallpaper.setFrameText(getActivity(), frameText);
            mTextFrameText.setText(frameText);
            LiveWallpaperService.updateWallpaper(getActivity());
          }
          break;
        }//switch

    }//handleMessage()
  });

  /**
   * View references are filled in onCreateView and stay null before it, so every listener below
   * relies on the view being created first.
   */
  private SwitchCompat mSwitchDrawClock;
  private SwitchCompat mSwitchDrawFrame;
  private SwitchCompat mSwitchDrawForegroundScanline;
  private SwitchCompat mSwitchBackgroundLines;
  private Spinner mSpinnerBackgroundThemes;
  private Spinner mSpinnerBackgroundLinesBlurs;
  private Spinner mSpinnerBackgroundLinesSizes;
  private Spinner mSpinnerForegroundScanlineSpeeds;
  private Spinner mSpinnerFrameVerticalPaddings;
  private Spinner mSpinnerFrameHorizontalPaddings;
  private SeekBar mSeekBarBackgroundLinesOpacity;
  private SeekBar mSeekBarScanlineOpacity;
  private TextView mTextFrameText;
  private TextView mTextBackgroundLinesOpacity;
  private TextView mTextScanlineOpacity;

  /**
   * One listener serves all four switches; the view id picks which boolean setting the checked
   * state is written to.
   */
  private final CompoundButton.OnCheckedChangeListener mSwitchesOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
      final int viewId = buttonView.getId();

      if (viewId == R.id.pipboy_live_wallpaper__switch_draw_clock)
        LiveWallpaper.setDrawClock(getActivity(), isChecked);
      else if (viewId == R.id.pipboy_live_wallpaper__switch_draw_foreground_scanline)
        LiveWallpaper.setDrawForegroundScanline(getActivity(), isChecked);
      else if (viewId == R.id.pipboy_live_wallpaper__switch_draw_frame)
        LiveWallpaper.setDrawFrame(getActivity(), isChecked);
      else if (viewId == R.id.pipboy_live_wallpaper__switch_background_lines)
        LiveWallpaper.setUsingBackgroundWithLines(getActivity(), isChecked);

      // Runs for every switch, including one whose id matches no branch, so the wallpaper is
      // always asked to redraw.
      LiveWallpaperService.updateWallpaper(getActivity());
    }//onCheckedChanged()
  };

  /**
   * One listener serves all six spinners, mapping the row position to a stored value.
   */
  private final AdapterView.OnItemSelectedListener mSpinnersOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position, final long id) {
      final int viewId = parent.getId();

      if (viewId == R.id.pipboy_live_wallpaper__spinner_background_themes) {
        // The themes spinner's rows were built from this same list in the same order, so the
        // selected position indexes straight back into it.
        final List<Background> backgrounds = LiveWallpaper.getBackgrounds(getContext());
        final Background background = backgrounds
          .get(mSpinnerBackgroundThemes.getSelectedItemPosition());
        LiveWallpaper.setBackground(getActivity(), background);
      } else if (viewId == R.id.pipboy_live_wallpaper__spinner_background_lines_blurs)
        LiveWallpaper.setBackgroundLinesBlur(getActivity(),
                                             BackgroundLinesBlur.values()[position]);
      else if (viewId == R.id.pipboy_live_wallpaper__spinner_background_lines_sizes)
        LiveWallpaper.setBackgroundLinesSize(getActivity(),
                                             BackgroundLinesSize.values()[position]);
      else if (viewId == R.id.pipboy_live_wallpaper__spinner_foreground_scanline_speeds)
        LiveWallpaper.setForegroundScanlineSpeedIndex(getActivity(), position);
      else if (viewId == R.id.pipboy_live_wallpaper__spinner_frame_vertical_paddings)
        LiveWallpaper.setFrameVerticalPaddingIndex(getActivity(), position);
      else if (viewId == R.id.pipboy_live_wallpaper__spinner_frame_horizontal_paddings)
        LiveWallpaper.setFrameHorizontalPaddingIndex(getActivity(), position);

      LiveWallpaperService.updateWallpaper(getActivity());
    }//onItemSelected()

    // No action when the selection is cleared, so the saved value stays.
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }//onNothingSelected()
  };

  /**
   * Bar progress counts tens of percent; the label and the saved value are both progress times
   * ten, e.g. progress 3 shows "30%" and saves 30.
   */
  private final SeekBar.OnSeekBarChangeListener mSeekBarsOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
      // While the bar is dragged only the percentage label changes; nothing is saved here.
      if (seekBar.getId() == R.id.pipboy_live_wallpaper__seek_bar__background_lines_opacity)
        mTextBackgroundLinesOpacity.setText((progress * 10) + "%");
      else if (seekBar.getId() == R.id.pipboy_live_wallpaper__seek_bar__scanline_opacity)
        mTextScanlineOpacity.setText((progress * 10) + "%");
    }//onProgressChanged()

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }//onStartTrackingTouch()

    // The value is saved and the wallpaper redrawn once, when the user lets go of the bar.
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
      if (seekBar.getId() == R.id.pipboy_live_wallpaper__seek_bar__background_lines_opacity)
        LiveWallpaper.setBackgroundLinesOpacity(getActivity(), seekBar.getProgress() * 10);
      else if (seekBar.getId() == R.id.pipboy_live_wallpaper__seek_bar__scanline_opacity)
        LiveWallpaper.setForegroundScanlineOpacity(getActivity(), seekBar.getProgress() * 10);

      LiveWallpaperService.updateWallpaper(getActivity());
    }//onStopTrackingTouch()
  };

  /**
   * Clicking the frame-text row opens a text dialog seeded with the saved text; the new text is
   * saved later, in the messenger handler.
   */
  private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      final int viewId = v.getId();

      if (viewId == R.id.pipboy_live_wallpaper__view_group_frame_text) {
        final CharSequence frameText = LiveWallpaper.getFrameText(getActivity());

        // Passing this fragment makes it the dialog's target, so the confirmed text comes back
        // through getMessenger.
        FragmentTextInput.newInstance(FragmentActivitySettings.this, frameText)
                         .setHint(R.string.pipboy_live_wallpaper__hint__frame_text)
                         .show(getFragmentManager());
      }

      // This runs on every click, before any text is confirmed, so the redraw here uses the
      // unchanged settings.
      LiveWallpaperService.updateWallpaper(getActivity());
    }//onClick()
  };

  @Override
  @Nullable
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Inflated with attachToRoot false, because the fragment manager attaches the returned view
    // itself.
    final View rootView = inflater.inflate(R.layout.pipboy_live_wallpaper__fragment_activity_settings,
                                           container, false);

    mSwitchDrawClock = rootView.findViewById(R.id.pipboy_live_wallpaper__switch_draw_clock);
    mSwitchDrawFrame = rootView.findViewById(R.id.pipboy_live_wallpaper__switch_draw_frame);
    mSwitchDrawForegroundScanline = rootView
      .findViewById(R.id.pipboy_live_wallpaper__switch_draw_foreground_scanline);
    mSwitchBackgroundLines = rootView
      .findViewById(R.id.pipboy_live_wallpaper__switch_background_lines);
    mSpinnerBackgroundThemes = rootView
      .findViewById(R.id.pipboy_live_wallpaper__spinner_background_themes);
    mSpinnerBackgroundLinesBlurs = rootView
      .findViewById(R.id.pipboy_live_wallpaper__spinner_background_lines_blurs);
    mSpinnerBackgroundLinesSizes = rootView
      .findViewById(R.id.pipboy_live_wallpaper__spinner_background_lines_sizes);
    mSpinnerForegroundScanlineSpeeds = rootView
      .findViewById(R.id.pipboy_live_wallpaper__spinner_foreground_scanline_speeds);
    mSpinnerFrameVerticalPaddings = rootView
      .findViewById(R.id.pipboy_live_wallpaper__spinner_frame_vertical_paddings);
    mSpinnerFrameHorizontalPaddings = rootView
      .findViewById(R.id.pipboy_live_wallpaper__spinner_frame_horizontal_paddings);
    mSeekBarBackgroundLinesOpacity = rootView
      .findViewById(R.id.pipboy_live_wallpaper__seek_bar__background_lines_opacity);
    mSeekBarScanlineOpacity = rootView
      .findViewById(R.id.pipboy_live_wallpaper__seek_bar__scanline_opacity);
    mTextFrameText = rootView
      .findViewById(R.id.pipboy_live_wallpaper__text_frame_text);
    mTextBackgroundLinesOpacity = rootView
      .findViewById(R.id.pipboy_live_wallpaper__text__background_lines_opacity);
    mTextScanlineOpacity = rootView
      .findViewById(R.id.pipboy_live_wallpaper__text__scanline_opacity);

    return rootView;
  }//onCreateView()

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The view's context is used for the reads below; the blur and size reads use getActivity()
    // instead.
    final Context context = view.getContext();

    //Config switches.
    mSwitchDrawClock.setChecked(LiveWallpaper.isDrawClock(context));
    mSwitchDrawFrame.setChecked(LiveWallpaper.isDrawFrame(context));
    mSwitchDrawForegroundScanline.setChecked(LiveWallpaper.isDrawForegroundScanline(context));
    mSwitchBackgroundLines.setChecked(LiveWallpaper.isUsingBackgroundWithLines(context));
    // Listeners are attached only after the initial setChecked calls, so loading the saved states
    // does not write them back or trigger a redraw.
    for (final SwitchCompat switchCompat : new SwitchCompat[]{
      mSwitchDrawClock,
      mSwitchDrawFrame,
      mSwitchDrawForegroundScanline,
      mSwitchBackgroundLines,})
      switchCompat.setOnCheckedChangeListener(mSwitchesOnCheckedChangeListener);

    //Config spinners.
    final List<Background> backgrounds = LiveWallpaper.getBackgrounds(context);
    // Titles come from each Background's string resource, in list order, which is the order the
    // listener relies on.
    final CharSequence[] themesTitles = new CharSequence[backgrounds.size()];
    for (int i = 0; i < backgrounds.size(); i++)
      themesTitles[i] = getString(backgrounds.get(i).resTitle);
    mSpinnerBackgroundThemes
      .setAdapter(Spinners.newSimpleArrayAdapter(context, themesTitles));
    // indexOf finds the saved background by equals in the same list used for the titles, giving
    // its spinner row.
    mSpinnerBackgroundThemes.setSelection(backgrounds
                                            .indexOf(LiveWallpaper.getBackground(context)));
    mSpinnerBackgroundLinesSizes.setSelection(LiveWallpaper.getBackgroundLinesSize(getActivity())
                                                           .ordinal());
    mSpinnerBackgroundLinesBlurs.setSelection(LiveWallpaper.getBackgroundLinesBlur(getActivity())
                                                           .ordinal());
    mSpinnerForegroundScanlineSpeeds
      .setSelection(LiveWallpaper.getForegroundScanlineSpeedIndex(context));
    mSpinnerFrameVerticalPaddings.setSelection(LiveWallpaper.getFrameVerticalPaddingIndex(context));
    mSpinnerFrameHorizontalPaddings
      .setSelection(LiveWallpaper.getFrameHorizontalPaddingIndex(context));
    for (final Spinner spinner : new Spinner[]{
      mSpinnerBackgroundThemes,
      mSpinnerBackgroundLinesBlurs,
      mSpinnerBackgroundLinesSizes,
      mSpinnerForegroundScanlineSpeeds,
      mSpinnerFrameVerticalPaddings,
      mSpinnerFrameHorizontalPaddings,})
      spinner.setOnItemSelectedListener(mSpinnersOnItemSelectedListener);

    //Config Seek Bars.
    for (final SeekBar seekBar : new SeekBar[]{
      mSeekBarBackgroundLinesOpacity,
      mSeekBarScanlineOpacity,})
      seekBar.setOnSeekBarChangeListener(mSeekBarsOnSeekBarChangeListener);
    // Scanline opacity is limited to 0..5 steps, i.e. 0 to 50 percent, while background lines
    // allow 0..10, i.e. 0 to 100 percent.
    mSeekBarScanlineOpacity.setMax(5);
    // Saved percentages are divided down with integer division, e.g. 37 becomes progress 3, which
    // the bar later saves back as 30.
    mSeekBarScanlineOpacity.setProgress(LiveWallpaper.getForegroundScanlineOpacity(context) / 10);
    // The listeners are attached before the progress is set, so a restored value also updates the
    // percentage label.
    mSeekBarBackgroundLinesOpacity.setMax(10);
    mSeekBarBackgroundLinesOpacity
      .setProgress(LiveWallpaper.getBackgroundLinesOpacity(context) / 10);

    //Config simple views.
    mTextFrameText.setTypeface(Themes.TYPEFACE_MONOSPACE);
    mTextFrameText.setText(LiveWallpaper.getFrameText(context));
    // The clickable row is found by id in the root view and shares the click listener, which picks
    // its action from the view id.
    for (final int viewId : new int[]{
      R.id.pipboy_live_wallpaper__view_group_frame_text,})
      view.findViewById(viewId).setOnClickListener(mButtonsOnClickListener);

  }//onViewCreated()

  /**
   * The same messenger is returned for whichever fragment asks, and handleMessage sorts messages
   * by the sender's type and message code.
   */
  @Override
  public Messenger getMessenger(final Fad7 fragment) {
    return mFad7Messenger;
  }

}
