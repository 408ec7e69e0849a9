/*
 * Lists AppInfo products in a RecyclerView, each row with a picture, a title and description
 * picked for AppSettings.language by G.extractMarked, and download and share actions.
 * onCreateViewHolder inflates a row and ProductViewHolder finds its views once, then
 * onBindViewHolder fills them and attaches a ProductDownloadListener and a ProductShareListener
 * built with this adapter and the row's product. The product list is kept by reference.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import model.AppInfo;
import util.AppSettings;

import java.util.List;

public final class OurProductAdapter extends RecyclerView.Adapter {
    public List<AppInfo> products;
    public Activity activity;

    public OurProductAdapter(Activity activity, List<AppInfo> products) {
        super();
        this.products = products;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.products.size();
    }

    @Override
    public final void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            @SuppressLint("RecyclerView") final int position
    ) {
        ProductViewHolder holder = (ProductViewHolder) viewHolder;
        final AppInfo product = this.products.get(position);
        String imagePath = product.imagePath;
        // imagePath must contain ".jpg": otherwise lastIndexOf gives -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException; "app.jpg" becomes "app".
        imagePath = imagePath
                .substring(
                        0,
                        imagePath.lastIndexOf(".jpg")
                );
        BaseActivity.loadWordImage(this.activity, imagePath, 2, holder.imageView);
        // The download action is hidden for the product whose package name is this app's own.
        // The visibility is never restored, so recycled holders can keep it hidden.
        if (product.packageName.equals(G.appPackageName)) {
            holder.downloadLayout.setVisibility(View.INVISIBLE);
        }
        holder.titleView.setText(
                G.extractMarked(
                        product.appName,
                        AppSettings.language
                )
        );
        holder.descriptionView.setText(
                G.extractMarked(
                        product.description,
                        AppSettings.language
                )
        );
        // New listeners are made on every bind and replace those of the row's earlier product.
        holder.downloadLayout.setOnClickListener(new ProductDownloadListener(this, product));
        holder.shareLayout.setOnClickListener(
                new ProductShareListener(this, product)
        );
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            android.view.ViewGroup parent,
            int viewType
    ) {
        return new ProductViewHolder(
                LayoutInflater.from(this.activity).inflate(
                        R.layout.our_product_item,
                        parent,
                        false
                )
        );
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows shift.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so holders are never reused
        // between rows.
        return position;
    }

    /**
     * Holds the row's title, description, picture, and the download and share layouts that take
     * the click listeners.
     */
    public final class ProductViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout downloadLayout;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView imageView;
        public LinearLayout shareLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.txt_title);
            this.descriptionView = (TextView) itemView.findViewById(R.id.txt_description);
            this.imageView = (ImageView) itemView.findViewById(R.id.img_app);
            this.shareLayout = (LinearLayout) itemView.findViewById(R.id.linear_shareProduct);
            this.downloadLayout = (LinearLayout) itemView.findViewById(R.id.linear_downloadProduct);
        }
    }
}
