/*
 * Feeds a spinner with one row per category. Each row shows the category's title and, when the
 * category has a usable .jpg image name, the image loaded through BaseActivity.loadWordImage.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.List;

import model.Category;

/**
 * Category spinner adapter
 */
public final class CategorySpinnerAdapter extends BaseAdapter
{
    public List<Category> categories;
    public LayoutInflater inflater;
    public Activity activity;

    public CategorySpinnerAdapter(Activity activity, List categories)
    {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.categories = categories;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public int getCount()
    {
        return categories.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        View spinner;
        Category category = categories.get(i);

        TextView categoryNameText;
        ImageView categoryImg;
        // A fresh row is inflated on every call; convertView is not reused.
        spinner = inflater.inflate(R.layout.high_score_book_spinner_item, null);
        categoryNameText = spinner.findViewById(R.id.txt_categoryName);
        categoryImg = (ImageView) spinner.findViewById(R.id.img_categoryImg);

        categoryNameText.setText(category.title);

        // The image name must be non-null, not empty, not the text Null, and contain .jpg after
        // its first character; otherwise the image view keeps its layout default.
        if (category.imageName != null &&
                !category.imageName.equals("") &&
                !category.imageName.equals("Null") &&
                category.imageName.lastIndexOf(".jpg") > 0)
        {
            // The name is cut at the last .jpg, so photo.jpg becomes photo before it is handed to
            // the loader.
            String imagePath = category.imageName.substring(
                    0,
                    category.imageName.lastIndexOf(".jpg"));

            BaseActivity.loadWordImage(activity, imagePath, 2, categoryImg);
        }

        return spinner;
    }
}
