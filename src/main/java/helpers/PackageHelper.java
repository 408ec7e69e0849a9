package helpers;

import android.app.Activity;
import android.content.Intent;

import com.selnodex.mehdi.leitner.Pages.PayActivity;

import model.PackageItem;

/**
 * Buying a package: the payment page opens for it, and its result is handed back to the screen
 * that opened it.
 */
public final class PackageHelper {
    /**
     * Must not clash with other request codes of the opening activity.
     */
    public static final int REQUEST_PAY = 1001;
    public static final PackageHelper helper = new PackageHelper();

    // The store the app is published in, as an enum value (ordinal + 1): 1 Cafe Bazaar, 2 direct.
    public static int getStore() {
        return 1;
    }

    public static void openPackage(Activity activity, PackageItem item) {
        Intent intent = new Intent(activity, PayActivity.class);
        // Sent as a string extra, so PayActivity must read it with getStringExtra.
        intent.putExtra("package_id", "" + item.packageId);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    public void handleResult(int requestCode, int resultCode, Intent data, Runnable onPaid) {
        // Other request codes and cancelled payments are ignored; onPaid runs only for an OK
        // result.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            onPaid.run();
        }
    }
}
