package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

public final class GamesClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public GamesClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ChooseGamesActivity.class));
    }
}
