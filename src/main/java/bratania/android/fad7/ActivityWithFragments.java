package bratania.android.fad7;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.pririrex.libs.commons.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that shows one fragment: a toolbar used as action bar (if asked) above the fragment in
 * a (padded) container. The options live in the activity's intent; subclasses set them with
 * {@link #assignIntentBuilder()} before {@code super.onCreate()}. With
 * {@link IntentBuilder#setLayoutId(int)} the given layout is used instead; a toolbar or container in
 * it with this library's ids is used the same way.
 * <p>
 * A {@link PermissionsHandler} set during {@code onCreate()} is asked, once the activity is created,
 * for the permissions it needs.
 */
public class ActivityWithFragments extends AppCompatActivity {

  private static final String CLASSNAME = ActivityWithFragments.class.getName();

  private static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = CLASSNAME + ".USE_TOOLBAR_AS_ACTION_BAR";
  private static final String EXTRA_PADDING = CLASSNAME + ".PADDING";
  private static final String EXTRA_FRAGMENT_CLASS_NAME = CLASSNAME + ".FRAGMENT_CLASS_NAME";
  private static final String EXTRA_FRAGMENT_ARGS = CLASSNAME + ".FRAGMENT_ARGS";
  private static final String EXTRA_LAYOUT_ID = CLASSNAME + ".LAYOUT_ID";

  private static final int REQUEST_PERMISSIONS = 1;

  public enum Padding {
    /** Horizontal activity margins around the fragment. */
    HORIZONTAL,
  }

  /**
   * Tells which permissions the activity needs and what happens when they are (not) granted.
   */
  public interface PermissionsHandler {

    String[] getPermissions();

    /** Shown before the missing permissions are requested. */
    CharSequence getPermissionsDetailsMessage();

    /** Shown when the user denies a permission. */
    CharSequence getUserDenialExplainingMessage();

    boolean shouldFinishWhenRequestingPermissionsNotApproved();

    void onPermissionsApproved();

  }

  /**
   * Writes the options into an intent.
   */
  public static class IntentBuilder {

    private final Intent mIntent;

    private IntentBuilder(final Intent intent) {
      mIntent = intent;
    }

    public IntentBuilder setUseToolbarAsActionBar() {
      mIntent.putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, true);
      return this;
    }

    public IntentBuilder setPadding(final Padding padding) {
      mIntent.putExtra(EXTRA_PADDING, padding.name());
      return this;
    }

    public IntentBuilder setFragment(final Class<? extends Fragment> fragmentClass) {
      return setFragment(fragmentClass, null);
    }

    public IntentBuilder setFragment(final Class<? extends Fragment> fragmentClass, final Bundle args) {
      mIntent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
      mIntent.putExtra(EXTRA_FRAGMENT_ARGS, args);
      return this;
    }

    public IntentBuilder setLayoutId(final int layoutId) {
      mIntent.putExtra(EXTRA_LAYOUT_ID, layoutId);
      return this;
    }

  }//IntentBuilder

  private PermissionsHandler mPermissionsHandler;

  /**
   * @return a builder writing the options into this activity's own intent.
   */
  public IntentBuilder assignIntentBuilder() {
    return new IntentBuilder(getIntent());
  }

  public void setPermissionsHandler(final PermissionsHandler permissionsHandler) {
    mPermissionsHandler = permissionsHandler;
  }

  public PermissionsHandler getPermissionsHandler() {
    return mPermissionsHandler;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    final int layoutId = intent.getIntExtra(EXTRA_LAYOUT_ID, 0);
    setContentView(layoutId != 0 ? layoutId : R.layout.fad7_f5f48ccd__activity_with_fragments);

    final Toolbar toolbar = findViewById(R.id.fad7_f5f48ccd__toolbar);
    if (toolbar != null && intent.getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false)) {
      toolbar.setVisibility(View.VISIBLE);
      setSupportActionBar(toolbar);
    }

    final View container = findViewById(R.id.fad7_f5f48ccd__fragment_container);
    if (container == null) return;

    if (Padding.HORIZONTAL.name().equals(intent.getStringExtra(EXTRA_PADDING))) {
      final int padding = getResources().getDimensionPixelSize(R.dimen.fad7_f5f48ccd__activity_horizontal_margin);
      container.setPadding(padding, container.getPaddingTop(), padding, container.getPaddingBottom());
    }

    // A re-created activity gets its fragment back from the fragment manager.
    final String fragmentClassName = intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);
    if (savedInstanceState == null && fragmentClassName != null)
      getSupportFragmentManager().beginTransaction()
                                 .add(container.getId(),
                                      Fragment.instantiate(this, fragmentClassName,
                                                           intent.getBundleExtra(EXTRA_FRAGMENT_ARGS)))
                                 .commit();
  }//onCreate()

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // Subclasses set (or replace) the handler in onCreate(), so it is asked only now.
    if (mPermissionsHandler != null && !isFinishing())
      checkPermissions();
  }//onPostCreate()

  private void checkPermissions() {
    final List<String> missing = new ArrayList<>();
    for (final String permission : mPermissionsHandler.getPermissions())
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        missing.add(permission);

    if (missing.isEmpty()) {
      mPermissionsHandler.onPermissionsApproved();
      return;
    }

    new AlertDialog.Builder(this)
      .setMessage(mPermissionsHandler.getPermissionsDetailsMessage())
      .setCancelable(false)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          ActivityCompat.requestPermissions(ActivityWithFragments.this,
                                            missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
      })
      .show();
  }//checkPermissions()

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                         final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != REQUEST_PERMISSIONS || mPermissionsHandler == null) return;

    // An empty result means the request was interrupted: nothing was approved.
    boolean approved = grantResults.length > 0;
    for (final int result : grantResults)
      approved &= result == PackageManager.PERMISSION_GRANTED;

    if (approved)
      mPermissionsHandler.onPermissionsApproved();
    else {
      Toast.makeText(this, mPermissionsHandler.getUserDenialExplainingMessage(), Toast.LENGTH_LONG)
           .show();
      if (mPermissionsHandler.shouldFinishWhenRequestingPermissionsNotApproved())
        finish();
    }
  }//onRequestPermissionsResult()

}
