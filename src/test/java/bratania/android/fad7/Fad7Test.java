package bratania.android.fad7;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import com.pririrex.libs.commons.R;
import com.pririrex.libs.commons.fragments.FragmentTextInput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Fad7Test {

  static final String PERMISSION = "android.permission.READ_SMS";

  /** A Fad7 as plain fragment; records what, dialog and value 0 of each message. */
  public static class Target extends Fad7 implements MessengerProvider<Fad7> {
    final List<List<Object>> received = new ArrayList<>();
    final Messenger messenger = new Messenger(new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Fad7 fad7 = (Fad7) msg.obj;
        received.add(Arrays.asList(msg.what, fad7, fad7.getCharSequenceValue(0)));
      }
    });

    @Override
    public Messenger getMessenger(Fad7 callingUi) {
      return messenger;
    }
  }

  public static class Host extends ActivityWithFragments {
    boolean approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      assignIntentBuilder().setUseToolbarAsActionBar().setPadding(Padding.HORIZONTAL).setFragment(Target.class);
      super.onCreate(savedInstanceState);
      setPermissionsHandler(new PermissionsHandler() {
        public String[] getPermissions() { return new String[]{PERMISSION}; }
        public CharSequence getPermissionsDetailsMessage() { return "details"; }
        public CharSequence getUserDenialExplainingMessage() { return "denied"; }
        public boolean shouldFinishWhenRequestingPermissionsNotApproved() { return true; }
        public void onPermissionsApproved() { approved = true; }
      });
    }
  }

  private static AlertDialog showAndIdle(Fad7 fad7, FragmentManager fm) {
    fad7.show(fm);
    idle();
    return (AlertDialog) fad7.getDialog();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void buttonsAndTextInputReachTheTargetsMessenger() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    // Granted already: approved at once. The Fad7 in the container shows no dialog.
    assertTrue(host.approved);
    assertNull(ShadowDialog.getLatestDialog());
    FragmentManager fm = host.getSupportFragmentManager();
    Target target = (Target) fm.findFragmentById(R.id.fad7_f5f48ccd__fragment_container);

    Fad7 confirm = new Fad7(target).setMessage(android.R.string.dialog_alert_title)
      .setPositiveButton(android.R.string.yes, Message.obtain(null, 7));
    showAndIdle(confirm, fm).getButton(BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Arrays.asList(7, confirm, null), target.received.get(0));

    // Without setPositiveButton, the text input's OK arrives as -3 with the typed text.
    FragmentTextInput input = FragmentTextInput.newInstance(target, "old").setHint(android.R.string.untitled);
    AlertDialog dialog = showAndIdle(input, fm);
    ((EditText) dialog.findViewById(android.R.id.edit)).setText("new text");
    dialog.getButton(BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Arrays.asList(-3, input, "new text"), target.received.get(1));
  }

  @Test
  public void missingPermissionsAreExplainedRequestedAndTheirResultHandled() {
    for (int grant : new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}) {
      Host host = Robolectric.buildActivity(Host.class).setup().get();
      assertFalse(host.approved);
      AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals("details", ((TextView) details.findViewById(android.R.id.message)).getText().toString());
      details.getButton(BUTTON_POSITIVE).performClick();
      idle();
      PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
      assertArrayEquals(new String[]{PERMISSION}, request.requestedPermissions);

      host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
      boolean granted = grant == PERMISSION_GRANTED;
      assertEquals(granted, host.approved);
      assertEquals(!granted, host.isFinishing());
      assertEquals(granted ? null : "denied", ShadowToast.getTextOfLatestToast());
    }
  }
}
