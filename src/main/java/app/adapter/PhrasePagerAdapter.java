package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.ListenAndReorderPhraseTestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apmem.tools.layouts.FlowLayout;

public final class PhrasePagerAdapter extends PagerAdapter {

    public ArrayList pages;
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<TextView> topFlows = new ArrayList<TextView>();
    public ArrayList<TextView> bottomFlows = new ArrayList<TextView>();

    public PhrasePagerAdapter(ArrayList pages, Context context) {
        // The pages are copied, so later changes to the caller's list do not change the page
        // count.
        this.pages=new ArrayList<>(pages);
        this.context=context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This is the counterpart of instantiateItem, which returns the page view itself as the
        // key object.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is stored here because createWordPill needs it; calling createWordPill
        // before any page has been created would hit a null inflater.
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_listen_and_reorder_phrase_page_item, container, false);
        FlowLayout topFlowLayout = (FlowLayout)view.findViewById(R.id.flowLayout_top);
        FlowLayout bottomFlowLayout = (FlowLayout)view.findViewById(R.id.flowLayout_bottom);

        //Populate the bottomFlowLayout with the shuffled words of the correct answer
        String currentCorrectAnswer=(String)ListenAndReorderPhraseTestActivity.correctAnswers.get(position);
        // Words are split on single spaces, so double spaces produce empty pills. Shuffling the
        // Arrays.asList view reorders the array itself.
        String[]currentCorrectAnswerWords=currentCorrectAnswer.split(" ");
        Collections.shuffle(Arrays.asList(currentCorrectAnswerWords));

        TextView textView;
        for (String correctAnswerWord : currentCorrectAnswerWords){
            textView = createWordPill(correctAnswerWord);
            bottomFlowLayout.addView(textView);
        }

        //The populate method sets its own onClickListeners depending on which row the pills are in,
        //so the same method is used for both rows
        populateWordRows(topFlowLayout, bottomFlowLayout);

        // The view must be added to the container and also returned, because isViewFromObject
        // compares the two by equality.
        container.addView(view, 0);
        return view;
    }

    public TextView createWordPill(CharSequence text){
        TextView textView;
        // No parent is given, so the margins come only from the FlowLayout params set below.
        textView = (TextView)inflater.inflate(R.layout.mix_and_match_pill, null, false);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 15, 20, 15);
        textView.setPadding(30, 15, 30, 15);
        textView.setLayoutParams(params);
        textView.setText(text);
        return  textView;
    }

    /**
     * The answer built here is shared static state, so it always reflects the most recently
     * rebuilt page.
     */
    public void populateWordRows(final FlowLayout topFlowLayout, final FlowLayout bottomFlowLayout){
        //Rebuild the pill lists and listeners of both rows and collect the user's answer from the top row
        int currentTopFlowWordCount, currentBottomFlowWordCount;
        topFlows = new ArrayList<>();
        bottomFlows = new ArrayList<>();
        ListenAndReorderPhraseTestActivity.allWordsPlaced = false;
        ListenAndReorderPhraseTestActivity.userAnswer = "";

        currentTopFlowWordCount = topFlowLayout.getChildCount();
        for(int i=0; i<currentTopFlowWordCount; i++){
            final TextView pill = (TextView)topFlowLayout.getChildAt(i);
            topFlows.add(pill);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!ListenAndReorderPhraseTestActivity.answered) {
                        //We're allowed to change words now
                        //Retrieve the text from the topflowlayout and remove it from there, then add a new view to the bottom flow layout
                        TextView textView = createWordPill(pill.getText());
                        // The tapped pill is replaced by a new one rather than moved, and the rows
                        // are then rebuilt so every pill gets the listener that matches its new
                        // row.
                        topFlowLayout.removeView(pill);
                        bottomFlowLayout.addView(textView);
                        //Before an answers checked, we want to repopulate the word rows with the correct onClick listeners
                        populateWordRows(topFlowLayout, bottomFlowLayout);
                    }
                }
            });
            // The answer is the top-row words joined by single spaces in display order, so it can
            // be compared with the correct answer split the same way.
            if(i!=0) ListenAndReorderPhraseTestActivity.userAnswer+=" ";
            ListenAndReorderPhraseTestActivity.userAnswer+= pill.getText();
        }

        currentBottomFlowWordCount = bottomFlowLayout.getChildCount();
        // The answer counts as complete only when the bottom row is empty.
        if(currentBottomFlowWordCount == 0) ListenAndReorderPhraseTestActivity.allWordsPlaced = true;
        else ListenAndReorderPhraseTestActivity.allWordsPlaced = false;
        for(int i=0; i<currentBottomFlowWordCount; i++){
            final TextView pill = (TextView)bottomFlowLayout.getChildAt(i);
            bottomFlows.add(pill);
            pill.setEnabled(true);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!ListenAndReorderPhraseTestActivity.answered) {
                        //We're allowed to change words now
                        //Retrieve the text from the bottomflowlayout and remove it from there, then add a new view to the top flow layout
                        TextView textView = createWordPill(pill.getText());
                        bottomFlowLayout.removeView(pill);
                        topFlowLayout.addView(textView);
                        //Before an answer's checked, we want to repopulate the word rows with the correct onClick listeners
                        populateWordRows(topFlowLayout, bottomFlowLayout);
                    }
                }
            });
        }

    }
}
