/*
 * Fills the rows of a package store list. Each row shows a package's image, localized title and
 * description, a struck-through list price, a discounted final price in toman (optionally with
 * coins), a discount badge, buyer and referrer token counts, and buttons for buying or opening
 * sub-packages. onBindViewHolder does all the work for each position. It reads the shared
 * PackageItem.allPackages list to find children, and AppInfo.findCurrentApp() to decide whether
 * coin prices and tokens appear. Taps go to SeeChildrenClickListener and BuyPackageClickListener,
 * which receive this adapter, the row position and the prices computed here.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import model.AppInfo;
import model.PackageItem;
import util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class BuyPackageAdapter  extends RecyclerView.Adapter {
    /**
     * The items shown, in display order. The constructor stores the list it is given rather than a
     * copy, so changes to that list appear after refresh() triggers a rebind.
     */
    public List<PackageItem> packages;
    public Activity activity;
    public AlertDialog loadingDialog;
    public ProgressBar progressBar;

    public BuyPackageAdapter(Activity activity, List list) {
        packages = list;
        this.activity = activity;
    }

    /**
     * The stable ids here are just positions (see getItemId). RecyclerView accepts setHasStableIds
     * only before an observer is registered, so call this before the adapter is attached.
     */
    public void init() {
        setHasStableIds(true);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView never hands a holder bound for one
     * package to another. The visibility and layout changes made in onBindViewHolder therefore
     * stay with their row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.buy_package_item, recyclerView, false);
        return new BuyPackageViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        BuyPackageViewHolder holder = ((BuyPackageViewHolder) viewHolder);

        final PackageItem currentPackage = packages.get(position);

        // The image name is the file name up to its last ".jpg", so "algebra.jpg" gives "algebra".
        // A name without ".jpg" makes lastIndexOf return -1, and substring then throws.
        String imageName = currentPackage.imageFile.substring(0, currentPackage.imageFile.lastIndexOf(".jpg"));
        BaseActivity.loadWordImage(activity, imageName, 2, holder.bookImage);

        final ArrayList children = new ArrayList();

        // Button captions are set in code rather than taken from resources, and are chosen by the
        // app's language setting.
        if (AppSettings.language.equals("fa")) {
            holder.buyButton.setText("\u062e\u0631\u06cc\u062f");
            holder.childrenButton.setText("\u0632\u06cc\u0631 \u062f\u0633\u062a\u0647");
        }
        else {
            holder.buyButton.setText("\u200cBuy");
            holder.childrenButton.setText("Children");
        }

        // A package's children are the packages anywhere in the global list whose parentId equals
        // its id. The whole list is scanned on every bind.
        for (PackageItem packageItem : PackageItem.allPackages) {
            if (packageItem.parentId == currentPackage.id) {
                children.add(packageItem);
            }
        }

        // Only packages with children keep the "see children" control. A leaf package has it
        // hidden, and a leaf flagged hideLayout is collapsed entirely.
        if (children.size() > 0) {
            holder.seeChildrenLayout.setOnClickListener(new SeeChildrenClickListener(BuyPackageAdapter.this, position));
        }
        else {
            holder.seeChildrenLayout.setVisibility(View.GONE);
            if (currentPackage.hideLayout) {
                holder.packageLayout.setVisibility(View.GONE);

                // Zero width and height params stop the collapsed package from taking up space in
                // the list.
                holder.packageLayout.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        }

        // Prices under 100 toman are shown as 100
        String packagePrice = (currentPackage.price < 100 ? "100 " : G.formatNumber(currentPackage.price) + " ") + activity.getResources().getString(R.string.activity_buy_package_toman_txt) + " " + activity.getResources().getString(R.string.activity_buy_package_or_txt) + " " + G.formatNumber(currentPackage.coinPrice) + " " + activity.getResources().getString(R.string.activity_buy_package_coin_txt);
        // When the current app exists and has hasEarnMoneyMode 0, the coin part is dropped and
        // only the toman price is shown. With no current app, the full text with coins stays.
        if (AppInfo.findCurrentApp() != null && AppInfo.findCurrentApp().hasEarnMoneyMode == 0)
            packagePrice = (currentPackage.price < 100 ? "100 " : G.formatNumber(currentPackage.price) + " ") + activity.getResources().getString(R.string.activity_buy_package_toman_txt);
        holder.packagePrice.setText(packagePrice);
        // The list price is drawn struck through, because the amount to pay is shown separately in
        // finalPrice.
        holder.packagePrice.setPaintFlags(holder.packagePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.discountPercentage.setText(currentPackage.discountPercent + "%");

        // This is integer arithmetic: a price of 25050 at 10 percent gives 250500 / 100 = 2505.
        int discount = (currentPackage.price * currentPackage.discountPercent) / 100;
        if (currentPackage.discountPercent > 0)
            holder.discountLayout.setVisibility(View.VISIBLE);

        // The discount is cut down to whole hundreds before it is subtracted. 2505 / 100 is 25 in
        // integer division, and 25 * 100 is 2500, so 25050 becomes 22550. A discount under 100
        // therefore takes nothing off.
        int finalPrice = currentPackage.price - (Math.round(discount / 100) * 100);
        // The coin discount is not rounded to hundreds: 50 coins at 10 percent gives 50 - 500 /
        // 100 = 45.
        int finalCoinPrice = currentPackage.coinPrice - ((currentPackage.discountPercent * currentPackage.coinPrice) / 100);

        // A final price below 100 is raised to 100 and the discount badge is hidden, matching the
        // floor of 100 used for the list price above.
        if (finalPrice < 100) {
            holder.discountLayout.setVisibility(View.GONE);

            finalPrice = 100;
        }

        holder.finalPrice.setText(G.formatNumber(finalPrice) + " " + activity.getResources().getString(R.string.activity_buy_package_toman_txt) + " " + activity.getResources().getString(R.string.activity_buy_package_or_txt) + " " + G.formatNumber(finalCoinPrice) + " " + activity.getResources().getString(R.string.activity_buy_package_coin_txt));
        if (AppInfo.findCurrentApp() != null && AppInfo.findCurrentApp().hasEarnMoneyMode == 0)
            holder.finalPrice.setText(G.formatNumber(finalPrice) + " " + activity.getResources().getString(R.string.activity_buy_package_toman_txt));
        if (finalPrice <= 0) {
            holder.discountLayout.setVisibility(View.GONE);
            holder.finalPrice.setText(activity.getResources().getString(R.string.activity_buy_package_Free));
            finalPrice = 0;
        }

        // The title and description are run through G.extractMarked with the store page's
        // language, not with AppSettings.language, which picks the button captions.
        holder.packageTitle.setText(G.extractMarked(currentPackage.title, BuyPackagesActivity.language));
        holder.packageDescription.setText(G.extractMarked(currentPackage.description, BuyPackagesActivity.language));
        // The buyer count is shown over the referrer count, and the referrer count is shown again
        // on its own below.
        holder.buyerTokenCount.setText(currentPackage.buyerCount + "/" + currentPackage.referrerCount);
        holder.referrerTokenCount.setText(currentPackage.referrerCount + "");

        final int ff = finalPrice;
        final int ffc = finalCoinPrice;
        final int fp = finalPrice;
        // The listener receives the final toman price twice, the final coin price computed above,
        // the position and the package.
        holder.purchaseLayout.setOnClickListener(new BuyPackageClickListener(BuyPackageAdapter.this, fp, position, currentPackage, ff,ffc));

        // The tokens area is hidden when the app has no earn-money mode or when nobody has bought
        // the package yet.
        if (AppInfo.findCurrentApp() != null && AppInfo.findCurrentApp().hasEarnMoneyMode == 0)
            holder.tokensLayout.setVisibility(View.GONE);
        if (currentPackage.buyerCount == 0)
            holder.tokensLayout.setVisibility(View.GONE);
    }

    /**
     * Each row's views are looked up once, when the row is inflated, so binding only has to set
     * their content.
     */
    public final class BuyPackageViewHolder extends RecyclerView.ViewHolder {
        public ImageView bookImage;
        public TextView packageTitle;
        public TextView packageDescription;
        public TextView packagePrice;
        public TextView buyButton;
        public TextView childrenButton;
        public TextView finalPrice;
        public TextView discountPercentage;
        public LinearLayout seeChildrenLayout;
        public LinearLayout purchaseLayout;
        public LinearLayout discountLayout;
        public LinearLayout tokensLayout;
        public LinearLayout packageLayout;
        public TextView buyerTokenCount;
        public TextView referrerTokenCount;

        public BuyPackageViewHolder(View view) {
            super(view);
            bookImage = view.findViewById(R.id.img_book);
            packageTitle = view.findViewById(R.id.txt_packageTitle);
            packageDescription = view.findViewById(R.id.txt_packageDescription);
            packagePrice = view.findViewById(R.id.txt_packagePrice);
            buyButton = view.findViewById(R.id.txt_buyPackage);
            childrenButton = view.findViewById(R.id.txt_children);
            finalPrice = view.findViewById(R.id.txt_packageFinalPrice);
            discountPercentage = view.findViewById(R.id.txt_discountPercentage);
            seeChildrenLayout = view.findViewById(R.id.linear_seeChildren);
            purchaseLayout = view.findViewById(R.id.linear_purchasePackage);
            discountLayout = view.findViewById(R.id.linear_packageDiscount);
            tokensLayout = view.findViewById(R.id.linear_tokens);
            packageLayout = view.findViewById(R.id.linear_package);
            buyerTokenCount = view.findViewById(R.id.txt_buyerTokenCount);
            referrerTokenCount = view.findViewById(R.id.txt_referrerTokenCount);
            RelativeLayout referrerTokenCount = view.findViewById(R.id.relative_referrerTokenCount);
        }
    }
}
