package bratania.android.fad7;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

/**
 * A dialog fragment that also serves as a plain fragment: added to a container it shows the view of
 * {@link #onCreateView}, shown with {@link #show(FragmentManager)} it is an alert dialog built from
 * its arguments. Arguments exist from construction, so callers may put their own values in.
 * <p>
 * A button's {@link Message} goes to the target fragment's
 * {@link MessengerProvider#getMessenger(Object)}, with {@code obj} set to this dialog.
 */
public class Fad7 extends DialogFragment {

  private static final String CLASSNAME = Fad7.class.getName();

  private static final String ARG_TASK_ID = CLASSNAME + ".TASK_ID";
  private static final String ARG_MESSAGE = CLASSNAME + ".MESSAGE";
  private static final String ARG_POSITIVE_BUTTON = CLASSNAME + ".POSITIVE_BUTTON";
  private static final String ARG_POSITIVE_MESSAGE = CLASSNAME + ".POSITIVE_MESSAGE";
  private static final String ARG_NEGATIVE_BUTTON = CLASSNAME + ".NEGATIVE_BUTTON";
  private static final String ARG_CHAR_SEQUENCE_VALUE = CLASSNAME + ".CHAR_SEQUENCE_VALUE.";

  public Fad7() {
    setArguments(new Bundle());
  }

  /**
   * @param target the fragment that receives this dialog's messages; it implements
   *               {@link MessengerProvider}.
   */
  public Fad7(final Fragment target) {
    this(target, 0);
  }

  /**
   * @param target the fragment that receives this dialog's messages.
   * @param taskId an id the target tells its dialogs apart by, see {@link #getTaskId()}.
   */
  public Fad7(final Fragment target, final int taskId) {
    this();
    setTargetFragment(target, 0);
    getArguments().putInt(ARG_TASK_ID, taskId);
  }

  public int getTaskId() {
    return getArguments().getInt(ARG_TASK_ID);
  }

  public Fad7 setMessage(final int resMessage) {
    getArguments().putInt(ARG_MESSAGE, resMessage);
    return this;
  }

  /**
   * @param resText the button's text.
   * @param msg     sent to the target when the button is clicked.
   */
  public Fad7 setPositiveButton(final int resText, final Message msg) {
    getArguments().putInt(ARG_POSITIVE_BUTTON, resText);
    getArguments().putParcelable(ARG_POSITIVE_MESSAGE, msg);
    return this;
  }

  /**
   * The negative button only closes the dialog.
   */
  public Fad7 setNegativeButton(final int resText) {
    getArguments().putInt(ARG_NEGATIVE_BUTTON, resText);
    return this;
  }

  public CharSequence getCharSequenceValue(final int index) {
    return getArguments().getCharSequence(ARG_CHAR_SEQUENCE_VALUE + index);
  }

  protected void setCharSequenceValue(final int index, final CharSequence value) {
    getArguments().putCharSequence(ARG_CHAR_SEQUENCE_VALUE + index, value);
  }

  /**
   * Shows this fragment as a dialog, tagged with its class name.
   */
  public void show(final FragmentManager manager) {
    show(manager, getClass().getName());
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    return newAlertDialogBuilder().create();
  }

  /**
   * @return a builder holding the message and buttons set in the arguments; subclasses add their
   * own content to it.
   */
  protected AlertDialog.Builder newAlertDialogBuilder() {
    final Bundle args = getArguments();
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (args.containsKey(ARG_MESSAGE))
      builder.setMessage(args.getInt(ARG_MESSAGE));
    if (args.containsKey(ARG_POSITIVE_BUTTON))
      builder.setPositiveButton(args.getInt(ARG_POSITIVE_BUTTON), mButtonsOnClickListener);
    if (args.containsKey(ARG_NEGATIVE_BUTTON))
      builder.setNegativeButton(args.getInt(ARG_NEGATIVE_BUTTON), null);
    return builder;
  }//newAlertDialogBuilder()

  private final DialogInterface.OnClickListener mButtonsOnClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
      final Message msg = getArguments().getParcelable(ARG_POSITIVE_MESSAGE);
      if (which == DialogInterface.BUTTON_POSITIVE && msg != null)
        sendMessage(msg);
    }
  };

  /**
   * Sends a copy of {@code msg}, with {@code obj} = this, to the target's messenger. Nothing is
   * sent when there is no target or it is not a {@link MessengerProvider}.
   */
  @SuppressWarnings("unchecked")
  protected void sendMessage(final Message msg) {
    final Fragment target = getTargetFragment();
    if (!(target instanceof MessengerProvider)) return;

    final Message copy = Message.obtain(msg);
    copy.obj = this;
    try {
      ((MessengerProvider<Fad7>) target).getMessenger(this).send(copy);
    } catch (final RemoteException e) {
      Log.e(CLASSNAME, e.getMessage(), e);
    }
  }//sendMessage()

}
