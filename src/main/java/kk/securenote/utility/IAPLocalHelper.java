package kk.securenote.utility;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import billing.BillingStandIn;
import inno.easynotes.R;

/** The remove-ads purchase. A paid answer is recorded as "Success" for Common.readInAppData. */
public class IAPLocalHelper {
    private static final int PURCHASE_REQUEST = 10001;
    private static final String REMOVE_ADS = "remove_ads";
    private Activity activity;

    public IAPLocalHelper(Activity activity) {
        this.activity = activity;
    }

    /** The billing stand-in answers at once; its answer is handled as the purchase's result. */
    public void doPurchaseProcess() {
        onActivityResult(PURCHASE_REQUEST,
                BillingStandIn.purchase(REMOVE_ADS) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Returns true only for this helper's own purchase request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST)
            return false;
        if (resultCode == Activity.RESULT_OK) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("inAppData", "Success").commit();
            Toast.makeText(activity, activity.getString(R.string.purchase_done), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.purchase_not_done), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
