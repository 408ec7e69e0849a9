/*
 * Builds one pager page per sentence for a word-ordering test. The page shows the sentence with
 * Persian digits and HTML stripped, and the expected answer's words as shuffled pills in the
 * bottom pool. Tapping a pill moves a copy of it between the pool and the top answer row until
 * TranslateSentencePToETestActivity.answerChecked is set. Each move calls refreshWordPills, which
 * rewires the listeners and rewrites the activity's static typedAnswer and allWordsUsed. Because
 * those statics are shared, the page refreshed most recently decides their values.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.TranslateSentencePToETestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.Word;

import org.apmem.tools.layouts.FlowLayout;

import androidx.viewpager.widget.PagerAdapter;

public final class SentencePagerAdapter extends PagerAdapter {

    public ArrayList<Word> sentences;

    public Context context;
    /**
     * Set in instantiateItem, so createPill works only after at least one page has been
     * instantiated.
     */
    public LayoutInflater inflater;
    public ArrayList<TextView> topPills = new ArrayList<>();
    public ArrayList<TextView> bottomPills = new ArrayList<>();


    public SentencePagerAdapter(ArrayList<Word> sentences, Context context) {
        // Copies the incoming list, so later changes to the caller's list do not change the page
        // count.
        this.sentences = new ArrayList<>(sentences);
        this.context = context;

    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return sentences.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.translate_sentence_p_to_e_view_page_item, container, false);

        final FlowLayout flowLayoutTop = (FlowLayout) view.findViewById(R.id.flowLayout_top);
        final FlowLayout flowLayoutBottom = (FlowLayout) view.findViewById(R.id.flowLayout_bottom);

        TextView textView = (TextView) view.findViewById(R.id.txt_sentence_to_translate);
        textView.setText(G.stripHtml(G.toPersianDigits(sentences.get(position).getSentence()), true));

        // The expected answer for a page is looked up by the same position as its sentence.
        String expectedAnswer = TranslateSentencePToETestActivity.expectedAnswers.get(position);
        String[] temp = expectedAnswer.split(" ");
        List<String> words = Arrays.asList(temp);
        // Arrays.asList is backed by the array but supports set, so the shuffle works in place.
        Collections.shuffle(words);
        for (String word : words) {
            TextView tv = createPill(word);
            flowLayoutBottom.addView(tv);
        }

        // The top row starts empty here, so each newly instantiated page resets typedAnswer to ""
        // and allWordsUsed to false.
        refreshWordPills(flowLayoutTop, flowLayoutBottom);


        // The page view itself is returned as the key object, which isViewFromObject then matches
        // by equality.
        container.addView(view, 0);

        return view;
    }


    public final TextView createPill(CharSequence word) {

        TextView tv = (TextView) inflater.inflate(R.layout.mix_and_match_pill, null, false);


        FlowLayout.LayoutParams flowLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flowLayoutParams.setMargins(20, 15, 20, 15);
        tv.setPadding(30, 15, 30, 15);
        tv.setLayoutParams(flowLayoutParams);
        tv.setText(word);

        return tv;
    }

    /**
     * Rebuilds both pill lists and the answer state from the current children of both rows. It
     * must run after every move, since the moved pill is a new view needing a listener.
     */
    public final void refreshWordPills(final FlowLayout topLayout, final FlowLayout bottomLayout) {


        topPills = new ArrayList<>();
        bottomPills = new ArrayList<>();


        TranslateSentencePToETestActivity.allWordsUsed = false;
        TranslateSentencePToETestActivity.typedAnswer = "";
        int topLayoutChildCount = topLayout.getChildCount();


        for (int i = 0; i < topLayoutChildCount; i++) {
            final TextView pill = (TextView) topLayout.getChildAt(i);
            topPills.add(pill);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TranslateSentencePToETestActivity.answerChecked) {


                        // The tapped pill is not reparented: a copy is made and the original
                        // removed, and the copy lands at the end of the pool.
                        TextView tv = createPill(pill.getText());


                        topLayout.removeView(pill);
                        bottomLayout.addView(tv);
                        refreshWordPills(topLayout, bottomLayout);


                    }
                }
            });

            if (i != 0)
                TranslateSentencePToETestActivity.typedAnswer += " ";
            TranslateSentencePToETestActivity.typedAnswer += pill.getText();
        }
        int bottomLayoutChildCount = bottomLayout.getChildCount();
        // The answer counts as fully built only when the pool is empty.
        if (bottomLayoutChildCount == 0) {
            TranslateSentencePToETestActivity.allWordsUsed = true;
        } else {
            TranslateSentencePToETestActivity.allWordsUsed = false;
        }
        for (int i = 0; i < bottomLayoutChildCount; i++) {
            final TextView pill = (TextView) bottomLayout.getChildAt(i);
            bottomPills.add(pill);
            // Pool pills are re-enabled on every refresh.
            pill.setEnabled(true);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TranslateSentencePToETestActivity.answerChecked) {
                        TextView tv = createPill(pill.getText());
                        bottomLayout.removeView(pill);
                        // The word is appended at the end of the answer row, so tap order sets the
                        // word order.
                        topLayout.addView(tv);
                        refreshWordPills(topLayout, bottomLayout);
                    }
                }
            });

        }
    }


    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
