package bratania.android.simpleprovider.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Applies a batch of {@link ContentProviderOperation}s to one authority in one {@code applyBatch}
 * (a {@link bratania.android.simpleprovider.SimpleProvider} applies it all or not at all), in the
 * background, then sends the result {@link PendingIntent} if one was given (also when the batch
 * failed: the error is only logged). Build the intent with {@link IntentBuilder}.
 */
public class CPOExecutor extends IntentService {

  private static final String CLASSNAME = CPOExecutor.class.getName();

  private static final String EXTRA_AUTHORITY = CLASSNAME + ".AUTHORITY";

  private static final String EXTRA_OPERATIONS = CLASSNAME + ".OPERATIONS";

  private static final String EXTRA_PENDING_INTENT_RESULT = CLASSNAME + ".PENDING_INTENT_RESULT";

  /**
   * Builds the intent of a batch.
   */
  public static final class IntentBuilder {

    private final Context mContext;

    private final Intent mIntent;

    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();

    private IntentBuilder(Context context, Class<? extends CPOExecutor> serviceClass,
                          String authority) {
      mContext = context;
      mIntent = new Intent(context, serviceClass != null ? serviceClass : CPOExecutor.class)
          .putExtra(EXTRA_AUTHORITY, authority);
    }

    /**
     * @param serviceClass the service to run the batch, {@code null} for {@link CPOExecutor}.
     * @param authority    the authority of the provider the operations go to.
     */
    public static IntentBuilder newBatchOperations(Context context,
                                                   Class<? extends CPOExecutor> serviceClass,
                                                   String authority) {
      return new IntentBuilder(context, serviceClass, authority);
    }//newBatchOperations()

    public IntentBuilder addOperations(ContentProviderOperation... operations) {
      Collections.addAll(mOperations, operations);
      return this;
    }

    public IntentBuilder addOperations(ArrayList<ContentProviderOperation> operations) {
      mOperations.addAll(operations);
      return this;
    }

    /**
     * @param pendingIntent sent after the batch has run.
     */
    public IntentBuilder setPendingIntentResult(PendingIntent pendingIntent) {
      mIntent.putExtra(EXTRA_PENDING_INTENT_RESULT, pendingIntent);
      return this;
    }

    /**
     * Starts the service with the batch.
     */
    public void start() {
      mIntent.putParcelableArrayListExtra(EXTRA_OPERATIONS, mOperations);
      mContext.startService(mIntent);
    }//start()

  }//IntentBuilder

  public CPOExecutor() {
    super(CLASSNAME);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    ArrayList<ContentProviderOperation> operations
        = intent.getParcelableArrayListExtra(EXTRA_OPERATIONS);
    try {
      getContentResolver().applyBatch(intent.getStringExtra(EXTRA_AUTHORITY), operations);
    } catch (RemoteException | OperationApplicationException e) {
      Log.e(CLASSNAME, e.getMessage(), e);
    }

    PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT_RESULT);
    if (pendingIntent != null) {
      try {
        pendingIntent.send();
      } catch (PendingIntent.CanceledException e) {
        Log.e(CLASSNAME, e.getMessage(), e);
      }
    }
  }//onHandleIntent()

}
