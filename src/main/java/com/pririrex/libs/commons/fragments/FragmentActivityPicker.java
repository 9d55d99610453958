package com.pririrex.libs.commons.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.pririrex.libs.commons.R;

import bratania.android.fad7.Fad7;

import java.util.Collections;
import java.util.List;

/**
 * A dialog listing the launchable activities, by label. Picking one puts its
 * {@link ComponentName} in this dialog's arguments under {@link #EXTRA_ACTIVITY_COMPONENT_NAME}
 * and sends the target the message code {@link #MSG_ACTIVITY_PICKED}, with {@code obj} = this dialog.
 */
public class FragmentActivityPicker extends Fad7 {

  /**
   * {@link ComponentName}: the picked activity.
   */
  public static final String EXTRA_ACTIVITY_COMPONENT_NAME
          = FragmentActivityPicker.class.getName() + ".ACTIVITY_COMPONENT_NAME";

  public static final int MSG_ACTIVITY_PICKED = 0;

  public FragmentActivityPicker() {
  }

  /**
   * @param target the fragment receiving the result (a {@link bratania.android.fad7.MessengerProvider}).
   * @param taskId given back by {@link #getTaskId()}.
   */
  public FragmentActivityPicker(final Fragment target, final int taskId) {
    super(target, taskId);
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final PackageManager pm = getActivity().getPackageManager();
    final List<ResolveInfo> activities = pm.queryIntentActivities(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
    Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));

    final CharSequence[] labels = new CharSequence[activities.size()];
    for (int i = 0; i < labels.length; i++)
      labels[i] = activities.get(i).loadLabel(pm);

    return newAlertDialogBuilder()
            .setTitle(R.string.nw_commons__text__pick_activity)
            .setItems(labels, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                final ResolveInfo picked = activities.get(which);
                getArguments().putParcelable(EXTRA_ACTIVITY_COMPONENT_NAME,
                                             new ComponentName(picked.activityInfo.packageName,
                                                               picked.activityInfo.name));
                sendMessage(Message.obtain(null, MSG_ACTIVITY_PICKED));
              }
            })
            .create();
  }//onCreateDialog()

}
