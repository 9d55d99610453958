/*
 * Runs CPOExecutor under Robolectric with batches of inserts into the AppShortcutsProvider app
 * shortcut groups table, then checks the row count and the result broadcast. Each batch is started
 * through CPOExecutor.IntentBuilder, and runStartedService then runs the queued service intent by
 * hand. Both batches write to the same table within one test, so the second count builds on the
 * first.
 */
package bratania.android.simpleprovider.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import bratania.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
public class CPOExecutorTest {

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * This is the table both batches write to, and its authority also names the provider each batch
   * is sent to.
   */
  private final Uri uri = SimpleContract.getContentUri(app, AppShortcutsProvider.class,
                                                       AppShortcutsProvider.AppShortcutGroups.class);

  /**
   * Every row gets group_id 1, so only app_widget_id differs from row to row; passing null leaves
   * that column null.
   */
  private ContentProviderOperation insert(Integer appWidgetId) {
    return ContentProviderOperation.newInsert(uri).withValue("group_id", 1)
                                   .withValue("app_widget_id", appWidgetId).build();
  }

  /** Runs the started service intent, waits for its worker, then delivers what it sent. */
  private void runStartedService() {
    // getNextStartedService takes the queued intent recorded by start(), so each batch is run
    // once; startCommand is called with flags 0 and start id 1.
    Robolectric.buildService(CPOExecutor.class, shadowOf(app).getNextStartedService())
               .create().startCommand(0, 1);
    // Every known looper is idled, not just the main one, so work posted to any of them runs
    // before the count is read.
    for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
  }

  private int count() {
    try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
      return c.getCount();
    }
  }

  @Test
  public void appliesTheWholeBatchOrNothingThenSendsTheResult() {
    PendingIntent result = PendingIntent.getBroadcast(app, 0, new Intent("test.BATCH_DONE"),
                                                      PendingIntent.FLAG_IMMUTABLE);
    CPOExecutor.IntentBuilder.newBatchOperations(app, null, uri.getAuthority())
                             .setPendingIntentResult(result)
                             .addOperations(insert(1), insert(2))
                             .start();
    runStartedService();
    assertEquals(2, count());
    assertEquals("test.BATCH_DONE", shadowOf(app).getBroadcastIntents().get(0).getAction());

    // The second insert breaks app_widget_id NOT NULL: the first is rolled back.
    CPOExecutor.IntentBuilder.newBatchOperations(app, null, uri.getAuthority())
                             .addOperations(new ArrayList<>(Arrays.asList(insert(3), insert(null))))
                             .start();
    runStartedService();
    // The count is still 2: the rows of the first batch remain, and insert(3) left none.
    assertEquals(2, count());
  }

}
