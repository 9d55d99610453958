/*
 * Handles the miscellaneous page of a stats list widget's settings: theme, title, date and time
 * display with their shared formats, and toggles for call and message statistics. onCreateView
 * caches the controls, and onViewCreated fills them from LibSettings and wires the theme spinner
 * and the title view. saveAppWidgetSettings, an override of the base class, writes them back. The
 * title is edited in a FragmentTextInput dialog whose positive button carries
 * MSG_SET_APP_WIDGET_TITLE, and the reply reaches the handler behind mFad7Messenger. Selecting a
 * theme hands it to FragmentStatsListAppWidgetAppShortcuts.setAdapterTheme at once, before
 * anything is saved.
 */
package com.pririrex.libs.app_widgets.stats_widgets.fragments;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;
import com.pririrex.libs.commons.fragments.FragmentTextInput;
import com.pririrex.libs.commons.utils.CommonRes;
import com.pririrex.libs.commons.utils.Spinners;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

import java.util.List;

public class FragmentStatsListAppWidgetMisc extends BaseFragmentAppWidgetSettings
        implements MessengerProvider<Fad7> {

    private static final String CLASSNAME = FragmentStatsListAppWidgetMisc.class.getName();

    /**
     * The what code attached to the dialog's positive button; the handler compares msg.what
     * against it, so both sides must use this one constant.
     */
    private static final int MSG_SET_APP_WIDGET_TITLE = 0;

    // UI references.
    private View mViewGroupThemes;
    private Spinner mSpinnerThemes;
    private TextView mTextTitle;
    private CompoundButton mButtonShowDate;
    private Spinner mSpinnerDateFormats;
    private CompoundButton mButtonShowTime;
    private Spinner mSpinnerTimeFormats;
    private CompoundButton mButtonStatisticsCalls;
    private CompoundButton mButtonStatisticsMessages;

    /**
     * Puts the widget id and the flag for editing an existing widget into the arguments bundle,
     * which the fragment framework keeps when the fragment is re-created.
     */
    public static final FragmentStatsListAppWidgetMisc newInstance(int appWidgetId,
                                                                   boolean updatingExistingAppWidget) {
        FragmentStatsListAppWidgetMisc result = new FragmentStatsListAppWidgetMisc();
        result.getArguments().putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        result.getArguments().putBoolean(BaseActivityAppWidgetSettings.EXTRA_UPDATE_EXISTING_APP_WIDGET,
                updatingExistingAppWidget);

        return result;
    }

    /**
     * Only a FragmentTextInput replying with MSG_SET_APP_WIDGET_TITLE changes the title; any other
     * sender or code is ignored.
     */
    private final Messenger mFad7Messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null obj passes the cast and then fails instanceof; an obj of any other non-Fad7
            // type would throw here.
            Fad7 fad7 = (Fad7) msg.obj;
            if (fad7 instanceof FragmentTextInput) {
                switch (msg.what) {
                    case MSG_SET_APP_WIDGET_TITLE: {
                        CharSequence text = fad7.getCharSequenceValue(0);
                        // A cleared or null title is replaced by the default title string, so the
                        // view is never left blank, and that default is what saveAppWidgetSettings
                        // later stores.
                        if (TextUtils.isEmpty(text))
                            mTextTitle.setText(R.string.nw__stats_widgets__text__stats__AA);
                        else
                            mTextTitle.setText(text);
                        break;
                    }
                }
            }
        }
    });

    /**
     * Re-reads the theme list and uses the spinner position as an index into it. This matches
     * because the titles were built from the same list in the same order, and the choice takes
     * effect immediately rather than only on save.
     */
    private final AdapterView.OnItemSelectedListener mSpinnerThemesOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            FragmentStatsListAppWidgetAppShortcuts.setAdapterTheme(getActivity(), LibSettings.AppWidgets.getThemes(getContext()).get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.nw__stats_widgets__text_title) {
                FragmentTextInput fragmentTextInput = FragmentTextInput.newInstance(FragmentStatsListAppWidgetMisc.this,
                        mTextTitle.getText())
                        .setHint(R.string.nw__stats_widgets__title);
                // The message holds only the what code and has no target Handler; the handler
                // recognizes the reply by that code.
                fragmentTextInput.setPositiveButton(android.R.string.ok, Message.obtain(null, MSG_SET_APP_WIDGET_TITLE));
                fragmentTextInput.show(getFragmentManager());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.nw__stats_widgets__fragment_stats_list_app_widget_misc, container, false);

        mViewGroupThemes = rootView.findViewById(R.id.nw__stats_widgets__view_group__themes);
        mSpinnerThemes = rootView.findViewById(R.id.nw__stats_widgets__spinner_themes);
        mTextTitle = rootView.findViewById(R.id.nw__stats_widgets__text_title);
        mButtonShowDate = rootView.findViewById(R.id.nw__stats_widgets__switch_date);
        mSpinnerDateFormats = rootView.findViewById(R.id.nw__stats_widgets__spinner_date_formats);
        mButtonShowTime = rootView.findViewById(R.id.nw__stats_widgets__switch_time);
        mSpinnerTimeFormats = rootView.findViewById(R.id.nw__stats_widgets__spinner_time_formats);
        mButtonStatisticsCalls = rootView.findViewById(R.id.nw__stats_widgets__switch_statistics_calls);
        mButtonStatisticsMessages = rootView.findViewById(R.id.nw__stats_widgets__switch_statistics_messages);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final int appWidgetId = getAppWidgetId();

        // Get themes.
        List<LibSettings.AppWidgets.Theme> themes = LibSettings.AppWidgets.getThemes(getContext());

        // Get widget title.
        String title = LibSettings.StatsListAppWidgets.i.getTitle(getActivity(), appWidgetId);

        // Init themes.
        if (themes.size() > 1) {
            CharSequence[] themeTitles = new CharSequence[themes.size()];
            for (int i = 0; i < themes.size(); i++)
                themeTitles[i] = themes.get(i).colorScheme.getTitle(getContext());

            mSpinnerThemes.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), themeTitles));
            int selectedThemeIndex = LibSettings.StatsListAppWidgets.i.getThemeIndex(getContext(), appWidgetId);
            // A stored index outside the current list falls back to the first theme, for example 4
            // with two themes, or any negative value.
            if (selectedThemeIndex < 0 || selectedThemeIndex >= themes.size())
                selectedThemeIndex = 0;
            mSpinnerThemes.setSelection(selectedThemeIndex);
            // The listener is set only when the spinner has an adapter, and only after the saved
            // selection has been restored.
            mSpinnerThemes.setOnItemSelectedListener(mSpinnerThemesOnItemSelectedListener);

            mViewGroupThemes.setVisibility(View.VISIBLE);
        } else
            mViewGroupThemes.setVisibility(View.GONE);

        // Init title.
        mTextTitle.setText(title);

        // Init show date.
        mButtonShowDate.setChecked(LibSettings.StatsAppWidgets.i.isDateShown(getActivity(), appWidgetId));

        // Init date formats.
        CharSequence[] dateFormats = new CharSequence[CommonRes.DateFormat.values().length];
        for (int i = 0; i < dateFormats.length; i++)
            dateFormats[i] = CommonRes.DateFormat.values()[i].getSample();
        mSpinnerDateFormats.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), dateFormats));

        // The position equals the enum ordinal because the items follow values() order; the format
        // is read without a widget id, so it is shared rather than kept per widget.
        mSpinnerDateFormats.setSelection(LibSettings.StatsAppWidgets.i.getDateFormat(getActivity()).ordinal());

        // Init show time.
        mButtonShowTime.setChecked(LibSettings.StatsAppWidgets.i.isTimeShown(getActivity(), appWidgetId));

        // Init time formats.
        CharSequence[] timeFormats = new CharSequence[CommonRes.TimeFormat.values().length];
        for (int i = 0; i < timeFormats.length; i++)
            timeFormats[i] = CommonRes.TimeFormat.values()[i].getSample();
        mSpinnerTimeFormats.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), timeFormats));

        mSpinnerTimeFormats.setSelection(LibSettings.StatsAppWidgets.i.getTimeFormat(getActivity()).ordinal());

        // Init "show call statistics".
        mButtonStatisticsCalls.setChecked(LibSettings.StatsListAppWidgets.i.areCallStatisticsShown(getActivity(), appWidgetId));

        // Init "show message statistics".
        mButtonStatisticsMessages.setChecked(LibSettings.StatsListAppWidgets.i.areMessageStatisticsShown(getActivity(), appWidgetId));

        // Only the title view is made clickable here; the listener ignores clicks from other ids.
        View[] views = {
                mTextTitle
        };

        for (View v : views)
            v.setOnClickListener(mButtonsOnClickListener);
    }

    @Override
    public Messenger getMessenger(Fad7 fad7) {
        return mFad7Messenger;
    }

    @Override
    public void saveAppWidgetSettings() {
        // The base class's save runs first, and then each control is written under this widget's
        // id, except the two formats, whose setters take no id.
        super.saveAppWidgetSettings();
        final int appWidgetId = getAppWidgetId();

        //-- Save theme index.
        int themeIndex = mSpinnerThemes.getSelectedItemPosition();
        // With one theme or none the spinner has no adapter and reports INVALID_POSITION, so the
        // stored theme index is kept.
        if (themeIndex != Spinner.INVALID_POSITION)
            LibSettings.StatsListAppWidgets.i.setThemeIndex(getActivity(), appWidgetId, themeIndex);
        //-- End saving theme index.

        //-- Save title.
        LibSettings.StatsListAppWidgets.i.setTitle(getActivity(), appWidgetId, mTextTitle.getText());
        //-- End saving title.

        //-- Save show date.
        LibSettings.StatsAppWidgets.i.setDateShown(getActivity(), appWidgetId, mButtonShowDate.isChecked());
        // The position maps back to a constant through the same values() order used to fill the
        // spinner, so position 1 gives the second DateFormat.
        LibSettings.StatsAppWidgets.i.setDateFormat(getActivity(),
                CommonRes.DateFormat.class.getEnumConstants()[mSpinnerDateFormats.getSelectedItemPosition()]);
        //-- End saving show date.

        //-- Save show time.
        LibSettings.StatsAppWidgets.i.setTimeShown(getActivity(), appWidgetId, mButtonShowTime.isChecked());
        // The time format is mapped the same way and is also stored without a widget id.
        LibSettings.StatsAppWidgets.i.setTimeFormat(getActivity(),
                CommonRes.TimeFormat.class.getEnumConstants()[mSpinnerTimeFormats.getSelectedItemPosition()]);
        //-- End saving show time.

        //-- Save "call statistics".
        LibSettings.StatsListAppWidgets.i.setCallStatisticsShown(getActivity(), appWidgetId, mButtonStatisticsCalls.isChecked());
        //-- End saving "call statistics".

        //-- Save "message statistics".
        LibSettings.StatsListAppWidgets.i.setMessageStatisticsShown(getActivity(), appWidgetId, mButtonStatisticsMessages.isChecked());
        //-- End saving "message statistics".
    }
}
