package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.Pages.BaseActivity.insetDp;
import static com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity.viewPager;

import android.widget.ImageView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;

import i9.j_2;
import i9.n;
import i9.p_2;

/**
 * Shows a one-step tour on the "go to card" icon of the pager child at index 1.
 */
public final class ChoicesTestTourRunnable implements Runnable {

    public final ChoicesTestActivity choicesTestActivity;

    public ChoicesTestTourRunnable(ChoicesTestActivity choicesTestActivity) {
        this.choicesTestActivity = choicesTestActivity;
    }

    @Override
    public void run() {
        p_2 config = new p_2();
        config.a = 100L;

        j_2 sequence = new j_2(choicesTestActivity.self);
        sequence.e = config;

        // getChildAt(1) is null when fewer than two pages are attached. The tour then starts with
        // no items.
        if(viewPager.getChildAt(1) != null) {

            ImageView goToCard = (ImageView) viewPager.getChildAt(1).findViewById(R.id.img_go_to_show_card);

            n.a_2 builder = new n.a_2(choicesTestActivity.self);
            builder.d(goToCard);
            builder.c(R.string.tour_choices_go_to_card);
            builder.b = 0;
            builder.e("goToCardShowCase");
            n.c(builder.c, insetDp);
            n.a(builder.c);

            builder.b();

            choicesTestActivity.pendingAction = builder.a();
            sequence.a(choicesTestActivity.pendingAction);

        }

        sequence.c();
    }
}
