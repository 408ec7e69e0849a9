/*
 * Handles a tap on a package row by choosing one of three flows. If full access is on sale, the
 * tap cost reaches its price and the package is not already at access level 1, it offers the
 * full-access package. Otherwise, when the current app has no earn-money mode, it opens the
 * package directly. Failing both, it shows a dialog for choosing between cash and tokens. That
 * dialog and its progress bar are stored on the adapter, where the token spend and response
 * listeners later show, hide and dismiss them.
 */
package app.adapter;

import android.app.AlertDialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import model.AppInfo;
import model.PackageItem;
import util.AppSettings;
import helpers.PackageHelper;

public final class BuyPackageClickListener implements View.OnClickListener {

    public final BuyPackageAdapter owner;
    /**
     * coinCost is only compared with the full-access price, itemIndex picks the row in
     * owner.packages, and cashPrice and tokenPrice are the amounts shown in the payment-mode
     * dialog.
     */
    public final int coinCost, itemIndex, cashPrice, tokenPrice;
    public final PackageItem config;

    public BuyPackageClickListener(BuyPackageAdapter owner, int coinCost, int itemIndex, PackageItem config, int cashPrice, int tokenPrice) {
        this.owner = owner;
        this.coinCost = coinCost;
        this.itemIndex = itemIndex;
        this.config = config;
        this.cashPrice = cashPrice;
        this.tokenPrice = tokenPrice;
    }

    @Override
    public void onClick(View view) {

        // All three conditions must hold for the offer. For example, with full access enabled and
        // priced at 50, a coinCost of 60 on a package whose accessLevel is 0 shows the offer,
        // while a package already at accessLevel 1 falls through to the normal flow.
        if (PackageItem.fullAccessEnabled && coinCost >= PackageItem.fullAccessPrice && owner.packages.get(itemIndex).accessLevel != 1) {

            final BuyPackageAdapter adapter = owner;
            final int price = PackageItem.fullAccessPrice;

            AlertDialog fullAccessDialog = new AlertDialog.Builder(adapter.activity).create();
            LayoutInflater inflater = adapter.activity.getLayoutInflater();
            View view2 = inflater.inflate(R.layout.dilaog_offer_full_access, null);
            LinearLayout purchasePackage = (LinearLayout) view2.findViewById(R.id.linear_purchasePackage);
            TextView txtPrice = (TextView) view2.findViewById(R.id.txt_offer_full_access_package);

            if (AppSettings.language.equals("fa")) {

                // Both branches build the text with the price inlined, so the amount shown always
                // equals PackageItem.fullAccessPrice.
                txtPrice.setText("پکیج دسترسی کامل را با هزینه " + price + " تومان برای قدردانی از شما در نظر گرفتیم");

            } else {

                txtPrice.setText("For appreciation We Offer you Full Access Package For Just " + price + " Tomman");
            }

            // The purchase listener gets the dialog itself so it can close the dialog it belongs
            // to.
            purchasePackage.setOnClickListener(new FullAccessDialogListener(adapter, fullAccessDialog));
            fullAccessDialog.setView(view2);
            fullAccessDialog.show();

        } else {

            // When no current app is found, the tap does nothing at all.
            if (AppInfo.findCurrentApp() != null) {

                // An earn-money mode of 0 skips payment and opens the package straight away.
                if (AppInfo.findCurrentApp().hasEarnMoneyMode == 0) {

                    PackageHelper.openPackage(owner.activity, owner.packages.get(itemIndex));

                } else {

                    final BuyPackageAdapter adapter = owner;
                    final int packageId = config.packageId;
                    final int cashMode = cashPrice;
                    final int tokenMode = tokenPrice;
                    final int itemIndex = this.itemIndex;

                    // The dialog is kept on the adapter, not locally, because
                    // SpendTokensResponseListener dismisses it through owner.loadingDialog once
                    // the server answers.
                    adapter.loadingDialog = new AlertDialog.Builder(adapter.activity).create();
                    LayoutInflater layoutInflater = adapter.activity.getLayoutInflater();
                    View dialogLayout = layoutInflater.inflate(R.layout.dialog_choose_buy_package_mode, null, false);

                    adapter.loadingDialog.setView(dialogLayout);

                    TextView txtSelectMode = (TextView) dialogLayout.findViewById(R.id.txt_selectPaymentMode);
                    txtSelectMode.setText(BaseActivity.getLocalizedString(adapter.activity, R.string.activity_buy_package_select_payment_mode));

                    TextView selectCashMode = (TextView) dialogLayout.findViewById(R.id.txt_selectCashMode);
                    selectCashMode.setText(BaseActivity.getLocalizedString(adapter.activity, R.string.activity_buy_package_dialog_select_cash_mode));

                    TextView txtCashPrice = (TextView) dialogLayout.findViewById(R.id.txt_cashPrice);
                    txtCashPrice.setText(G.formatNumber(cashMode) + "");

                    TextView selectTokenMode = (TextView) dialogLayout.findViewById(R.id.txt_selectTokenMode);
                    selectTokenMode.setText(BaseActivity.getLocalizedString(adapter.activity, R.string.activity_buy_package_dialog_select_token_mode));

                    TextView txtTokenPrice = (TextView) dialogLayout.findViewById(R.id.txt_tokenPrice);
                    txtTokenPrice.setText(G.formatNumber(tokenMode) + "");

                    // This field is read later: SpendTokensClickListener shows this bar when a
                    // request starts and SpendTokensResponseListener hides it again, so it must be
                    // set before either runs.
                    adapter.progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progress_spendTokens);

                    ImageView coinImage = (ImageView) dialogLayout.findViewById(R.id.img_coin);

                    // BaseActivity.pendingResultCode is treated as the token balance here, the
                    // same check SpendTokensClickListener repeats on tap. For example, a balance
                    // of 30 against a price of 50 greys out the coin image.
                    if (BaseActivity.pendingResultCode < tokenMode) {

                        BaseActivity.makeGrayscale(coinImage);

                    } else {

                        // A saturation of 1 with full alpha shows the coin in normal colour,
                        // overriding any grey filter left on the view.
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(1);

                        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
                        coinImage.setColorFilter(colorMatrixColorFilter);
                        coinImage.setImageAlpha(255);
                    }

                    CardView chooseTokenMode = (CardView) dialogLayout.findViewById(R.id.card_chooseTokenMode);
                    // The token card only receives the price and package id; the balance check and
                    // the server call happen in its listener.
                    chooseTokenMode.setOnClickListener(new SpendTokensClickListener(adapter, tokenMode, packageId));

                    CardView chooseCashMode = (CardView) dialogLayout.findViewById(R.id.card_chooseCashMode);
                    // Cash payment is keyed by row index instead of package id, so that listener
                    // reads the package from the adapter itself.
                    chooseCashMode.setOnClickListener(new CashPaymentClickListener(adapter, itemIndex));
                    adapter.loadingDialog.show();
                }
            }
        }
    }
}
