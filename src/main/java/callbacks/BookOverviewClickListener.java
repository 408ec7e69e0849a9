package callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;

import model.Category;

// A recently reviewed book on the home screen opens that book.
public final class BookOverviewClickListener implements View.OnClickListener {
    public final Category book;

    public BookOverviewClickListener(Category book) {
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        // Starts from BaseActivity.currentActivity, not from the clicked view, so the book opens
        // over whichever screen is current.
        BooksActivity.startBookLearning(book, BaseActivity.currentActivity, true);
    }
}
