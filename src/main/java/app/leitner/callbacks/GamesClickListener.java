package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import model.Category;
import model.WordRepository;

public final class GamesClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public GamesClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // the games play the box's words (Leitner mode) or a book's (champion mode), not a lesson's (role 0)
        BaseActivity.userRole = Category.GAMES_ROLE;
        // Words reload before the chooser opens, so games see the box as it is now.
        WordRepository.allWords = WordRepository.counter.get().findAll();
        activity.startActivity(new Intent(activity, ChooseGamesActivity.class));
    }
}
