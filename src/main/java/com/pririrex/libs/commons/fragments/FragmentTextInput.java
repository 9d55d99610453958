package com.pririrex.libs.commons.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import bratania.android.fad7.Fad7;

/**
 * A dialog asking for one line of text. The text, as typed so far, is
 * {@link #getCharSequenceValue(int) getCharSequenceValue(0)}. Unless the caller sets its own
 * positive button, OK sends the target the message code {@link #MSG_TEXT_CONFIRMED}.
 */
public class FragmentTextInput extends Fad7 {

  private static final String ARG_HINT = FragmentTextInput.class.getName() + ".HINT";

  public static final int MSG_TEXT_CONFIRMED = -3;

  /**
   * @param target the fragment receiving the result (a {@link bratania.android.fad7.MessengerProvider}).
   * @param text   the initial text.
   */
  public static FragmentTextInput newInstance(final Fragment target, final CharSequence text) {
    final FragmentTextInput result = new FragmentTextInput(target);
    result.setCharSequenceValue(0, text);
    result.setPositiveButton(android.R.string.ok, Message.obtain(null, MSG_TEXT_CONFIRMED));
    result.setNegativeButton(android.R.string.cancel);
    return result;
  }//newInstance()

  public FragmentTextInput() {
  }

  private FragmentTextInput(final Fragment target) {
    super(target);
  }

  public FragmentTextInput setHint(final int resHint) {
    getArguments().putInt(ARG_HINT, resHint);
    return this;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final EditText editText = new EditText(getActivity());
    // A framework id lets the view keep its state across re-creation.
    editText.setId(android.R.id.edit);
    editText.setSingleLine();
    if (getArguments().containsKey(ARG_HINT))
      editText.setHint(getArguments().getInt(ARG_HINT));
    editText.setText(getCharSequenceValue(0));
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
      }

      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        setCharSequenceValue(0, s.toString());
      }
    });

    return newAlertDialogBuilder().setView(editText).create();
  }//onCreateDialog()

}
