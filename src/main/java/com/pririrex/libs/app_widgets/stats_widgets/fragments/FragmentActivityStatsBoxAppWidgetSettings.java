/*
 * Shows and saves the settings of one stats box widget inside its configuration activity.
 * onCreateView inflates the layout and caches the controls. onViewCreated fills them from
 * LibSettings and wires the battery row and the two buttons to one click listener. That listener
 * edits the battery label, cancels, or writes every control back and finishes the activity. The
 * label is edited in a FragmentTextInput dialog whose confirmed text comes back through the
 * Messenger that getMessenger hands out, and the format positions read at start let OK decide
 * which widgets to refresh.
 */
package com.pririrex.libs.app_widgets.stats_widgets.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.app_widgets.stats_widgets.services.StatsBoxAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;
import com.pririrex.libs.commons.fragments.FragmentTextInput;
import com.pririrex.libs.commons.utils.CommonRes;
import com.pririrex.libs.commons.utils.Spinners;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

import java.util.List;

public class FragmentActivityStatsBoxAppWidgetSettings extends BaseFragmentAppWidgetSettings
        implements MessengerProvider<Fad7> {

    // UI references.
    private View mViewGroupThemes;
    private Spinner mSpinnerThemes;
    private CompoundButton mButtonShowDate;
    private Spinner mSpinnerDateFormats;
    private CompoundButton mButtonShowTime;
    private Spinner mSpinnerTimeFormats;
    private CompoundButton mButtonStatisticsCalls;
    private CompoundButton mButtonStatisticsMessages;
    private CompoundButton mButtonStatisticsBattery;
    private TextView mTextBatteryText;

    /**
     * Positions of the shared date and time formats as loaded in onViewCreated; the OK branch
     * compares the current spinner positions with them, so onViewCreated must run before any
     * click, which holds because the listener is attached only there.
     */
    private int mOrgDateFormatIndex, mOrgTimeFormatIndex;

    /**
     * One listener serves the battery row, Cancel and OK, telling them apart by view id; any other
     * id does nothing.
     */
    private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int appWidgetId = getAppWidgetId();

            if (v.getId() == R.id.nw__stats_widgets__view_group__battery_text) {
                // Opens a text dialog seeded with the current label and passes this fragment as
                // its owner; the confirmed text comes back later through fad7Messenger, not as a
                // return value.
                FragmentTextInput.newInstance(FragmentActivityStatsBoxAppWidgetSettings.this,
                        mTextBatteryText.getText())
                        .setHint(R.string.nw__stats_widgets__text__battery_text)
                        .show(getFragmentManager());
            }

            else if (v.getId() == R.id.nw__stats_widgets__button_cancel) {
                // RESULT_CANCELED tells the widget host that configuration was abandoned.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }

            else if (v.getId() == R.id.nw__stats_widgets__button_ok) {
                // With one theme or none, onViewCreated gives the spinner no adapter, so it
                // reports INVALID_POSITION and the stored theme index is left as it was.
                int themeIndex = mSpinnerThemes.getSelectedItemPosition();
                if (themeIndex != Spinner.INVALID_POSITION)
                    LibSettings.StatsBoxAppWidgets.i.setThemeIndex(getActivity(), appWidgetId, themeIndex);

                LibSettings.StatsAppWidgets.i.setDateShown(getActivity(), appWidgetId, mButtonShowDate.isChecked());
                // The spinner items were built from DateFormat.values() in order, so a position
                // equals an ordinal: position 2 maps back to the third constant. The setter takes
                // no widget id, so the format is not kept per widget.
                LibSettings.StatsAppWidgets.i.setDateFormat(getActivity(),
                        CommonRes.DateFormat.class.getEnumConstants()[mSpinnerDateFormats.getSelectedItemPosition()]);

                LibSettings.StatsAppWidgets.i.setTimeShown(getActivity(), appWidgetId, mButtonShowTime.isChecked());
                LibSettings.StatsAppWidgets.i.setTimeFormat(getActivity(),
                        CommonRes.TimeFormat.class.getEnumConstants()[mSpinnerTimeFormats.getSelectedItemPosition()]);

                LibSettings.StatsBoxAppWidgets.i.setCallStatisticsShown(getActivity(), appWidgetId, mButtonStatisticsCalls.isChecked());
                LibSettings.StatsBoxAppWidgets.i.setMessageStatisticsShown(getActivity(), appWidgetId, mButtonStatisticsMessages.isChecked());

                LibSettings.StatsBoxAppWidgets.i.setBatteryStatisticsShown(getActivity(), appWidgetId, mButtonStatisticsBattery.isChecked());
                // Like the formats, the battery label is stored without a widget id, so it is not
                // a per-widget value.
                LibSettings.StatsBoxAppWidgets.i.setBatteryText(getActivity(), mTextBatteryText.getText());

                // Stays null when either format position differs from the loaded one. For example,
                // a date format moved from 0 to 1 leaves it null, while no change gives an array
                // holding only this widget's id.
                int[] appWidgetIds = null;

                // Date and time formats are shared settings; if they are unchanged, only this widget is updated.
                if ((mOrgDateFormatIndex == mSpinnerDateFormats.getSelectedItemPosition()) && (mOrgTimeFormatIndex == mSpinnerTimeFormats.getSelectedItemPosition())) {
                    appWidgetIds = new int[]{appWidgetId};
                }

                StatsBoxAppWidgetsUpdaterService.startToUpdateAppWidgets(getActivity(), appWidgetIds);

                // The widget host expects RESULT_OK with EXTRA_APPWIDGET_ID set to the configured
                // id; the settings are saved first, so the refresh above reads the new values.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                getActivity().finish();
            }
        }
    };

    /**
     * Every Fad7 gets the same Messenger, so replies from any dialog arrive at one Handler, which
     * sorts them by the sender's type and msg.what.
     */
    @Override
    public Messenger getMessenger(Fad7 fad7) {
        return fad7Messenger;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, normally
     * the main thread, so setText in handleMessage runs on the UI thread.
     */
    private final Messenger fad7Messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A null obj passes this cast and then fails the instanceof check, so it is ignored;
            // an obj of any other non-Fad7 type would make the cast throw.
            Fad7 fad7 = (Fad7) msg.obj;
            if (fad7 instanceof FragmentTextInput) {
                switch (msg.what) {
                    // Only MSG_TEXT_CONFIRMED from a FragmentTextInput copies the entered text into
                    // the battery label. Other codes are ignored.
                    case FragmentTextInput.MSG_TEXT_CONFIRMED:
                        mTextBatteryText.setText(fad7.getCharSequenceValue(0));
                        break;
                }
            }
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.nw__stats_widgets__fragment_activity_stats_box_app_widget_settings, container, false);

        mViewGroupThemes = rootView.findViewById(R.id.nw__stats_widgets__view_group__themes);
        mSpinnerThemes = rootView.findViewById(R.id.nw__stats_widgets__spinner_themes);
        mButtonShowDate = rootView.findViewById(R.id.nw__stats_widgets__switch_date);
        mSpinnerDateFormats = rootView.findViewById(R.id.nw__stats_widgets__spinner_date_formats);
        mButtonShowTime = rootView.findViewById(R.id.nw__stats_widgets__switch_time);
        mSpinnerTimeFormats = rootView.findViewById(R.id.nw__stats_widgets__spinner_time_formats);
        mButtonStatisticsCalls = rootView.findViewById(R.id.nw__stats_widgets__switch_statistics_calls);
        mButtonStatisticsMessages = rootView.findViewById(R.id.nw__stats_widgets__switch_statistics_messages);
        mButtonStatisticsBattery = rootView.findViewById(R.id.nw__stats_widgets__switch_statistics_battery);
        mTextBatteryText = rootView.findViewById(R.id.nw__stats_widgets__text__battery_text);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final int appWidgetId = getAppWidgetId();

        // Init themes.
        List<LibSettings.AppWidgets.Theme> themes = LibSettings.AppWidgets.getThemes(getContext());

        // The theme row is shown only when there is a choice; with zero or one theme it is hidden
        // and the spinner keeps no adapter.
        if (themes.size() > 1) {
            CharSequence[] themeTitles = new CharSequence[themes.size()];
            for (int i = 0; i < themes.size(); i++)
                themeTitles[i] = themes.get(i).colorScheme.getTitle(getContext());

            mSpinnerThemes.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), themeTitles));
            int selectedThemeIndex = LibSettings.StatsBoxAppWidgets.i.getThemeIndex(getContext(), appWidgetId);
            // A stored index outside the current list falls back to the first theme, for example 5
            // with three themes, or any negative value.
            if (selectedThemeIndex < 0 || selectedThemeIndex >= themes.size())
                selectedThemeIndex = 0;
            mSpinnerThemes.setSelection(selectedThemeIndex);

            mViewGroupThemes.setVisibility(View.VISIBLE);
        } else
            mViewGroupThemes.setVisibility(View.GONE);

        // Init show date.
        mButtonShowDate.setChecked(LibSettings.StatsAppWidgets.i.isDateShown(getActivity(), appWidgetId));

        // Init date formats.
        CharSequence[] dateFormats = new CharSequence[CommonRes.DateFormat.values().length];
        for (int i = 0; i < dateFormats.length; i++)
            dateFormats[i] = CommonRes.DateFormat.values()[i].getSample();
        mSpinnerDateFormats.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), dateFormats));

        // The assignment both selects the loaded format and remembers its position for the change
        // check on OK; an ordinal works as a position because the items follow values() order.
        mSpinnerDateFormats.setSelection(mOrgDateFormatIndex = LibSettings.StatsAppWidgets.i.getDateFormat(getActivity()).ordinal());

        // Init show time.
        mButtonShowTime.setChecked(LibSettings.StatsAppWidgets.i.isTimeShown(getActivity(), appWidgetId));

        // Init time formats.
        CharSequence[] timeFormats = new CharSequence[CommonRes.TimeFormat.values().length];
        for (int i = 0; i < timeFormats.length; i++)
            timeFormats[i] = CommonRes.TimeFormat.values()[i].getSample();
        mSpinnerTimeFormats.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), timeFormats));

        mSpinnerTimeFormats.setSelection(mOrgTimeFormatIndex = LibSettings.StatsAppWidgets.i.getTimeFormat(getActivity()).ordinal());

        // Init "show call statistics".
        mButtonStatisticsCalls.setChecked(LibSettings.StatsBoxAppWidgets.i.areCallStatisticsShown(getActivity(), appWidgetId));

        // Init "show message statistics".
        mButtonStatisticsMessages.setChecked(LibSettings.StatsBoxAppWidgets.i.areMessageStatisticsShown(getActivity(), appWidgetId));

        // Init "show battery statistics".
        mButtonStatisticsBattery.setChecked(LibSettings.StatsBoxAppWidgets.i.areBatteryStatisticsShown(getActivity(), appWidgetId));
        // The battery text is read without a widget id, matching how the OK branch saves it.
        mTextBatteryText.setText(LibSettings.StatsBoxAppWidgets.i.getBatteryText(getActivity()));

        int[] viewIds = {
                R.id.nw__stats_widgets__view_group__battery_text,
                R.id.nw__stats_widgets__button_cancel,
                R.id.nw__stats_widgets__button_ok
        };

        // The view passed in is the root returned by onCreateView, so all three ids are looked up
        // in this fragment's own layout.
        for (int id : viewIds)
            view.findViewById(id).setOnClickListener(mButtonsOnClickListener);
    }
}
