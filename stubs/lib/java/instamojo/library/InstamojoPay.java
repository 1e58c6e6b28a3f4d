package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the Instamojo payment SDK (instamojo.library): billing. It takes the order and
 * answers unpaid, as the SDK does, through a broadcast ("ai.devsupport.instamojo") to this
 * receiver, which the caller registered; the receiver hands the result to the listener.
 */
public class InstamojoPay extends BroadcastReceiver {

    private Activity activity;
    private InstapayListener listener;

    public void start(Activity activity, JSONObject pay, InstapayListener listener) {
        this.activity = activity;
        this.listener = listener;
        Intent result = new Intent("ai.devsupport.instamojo").setPackage(activity.getPackageName());
        result.putExtra("code", Activity.RESULT_CANCELED);
        result.putExtra("reason", "Payment of " + pay.optString("amount") + " for "
                + pay.optString("purpose") + " was not completed");
        activity.sendBroadcast(result);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.unregisterReceiver(this);
        listener.onFailure(intent.getIntExtra("code", Activity.RESULT_CANCELED), intent.getStringExtra("reason"));
    }
}
