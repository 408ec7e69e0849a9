/*
 * Handles a tap on one answer choice in a learn-English test page. It stores the choice's index as
 * the typed answer, marks an answer as selected and turns the continue button green. It then
 * resets every choice in the group to white and highlights the tapped one. All of this state lives
 * in static fields of LearnEnglishTestActivity.
 */
package app.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceClickListener  implements View.OnClickListener {

    public final int index;
    public final LearnTestPagerAdapter adapter;
    public final List layouts;

    public ChoiceClickListener(LearnTestPagerAdapter adapter, int index, ArrayList layouts) {
        this.adapter = adapter;
        this.index = index;
        this.layouts = layouts;
    }

    @Override
    public void onClick(View v) {
        // Taps on choices are ignored while the test is advancing on its own.
        if (LearnEnglishTestActivity.autoAdvance)
            return;

        LearnEnglishTestActivity.answerSelected = true;
        LearnEnglishTestActivity.continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);

        LearnEnglishTestActivity.typedAnswer = index + "";

        // Every layout is reset to white before the tapped view is turned green. In the reverse
        // order, the new highlight would be wiped out, since v is one of these layouts.
        for (LinearLayout layout : (List<LinearLayout>)layouts) {
            layout.setBackground(androidx.core.content.ContextCompat.getDrawable(adapter.activity, R.drawable.bg_round_white));
        }
        v.setBackground(androidx.core.content.ContextCompat.getDrawable(adapter.activity, R.drawable.bg_green_gradient_button));
    }
}
