/*
 * Binds each listening section into a result card: a counter, a title, the formatted passage, and
 * the section's questions, each followed by its choices. Each choice is marked from the chosen
 * answers in ListeningTestActivity.selectedAnswers, keyed by question id, and from the choice's
 * own correctness flag. Every created holder adds its passage view to the shared
 * ListeningTestResultActivity.resultItems list. Returning the position as the view type keeps
 * holders from being reused across positions.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.SelectableTextView;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestResultActivity;

import java.util.List;

import model.Choice;
import model.Question;
import model.ReadingItem;
import util.TextFormatter;

public final class ListeningResultAdapter extends RecyclerView.Adapter {

    public List<ReadingItem> sections;
    /**
     * Overwritten on every bind, so it holds whichever section was bound last, not the one on
     * screen.
     */
    public ReadingItem currentSection;
    public AppCompatActivity context;

    @Override
    public final int getItemCount() {
        return sections.size();
    }


    @Override
    @SuppressLint("RestrictedApi")
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ResultViewHolder holder = (ResultViewHolder) viewHolder;
        // Stores the bound section in the shared field before the rest of the bind reads it.
        currentSection = sections.get(position);

        // Counter is one-based, so position 0 shows "1".
        holder.counterView.setText((position + 1) + "");


        // One params object is shared by every question title built in this bind.
        LinearLayout.LayoutParams questionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        questionLayoutParams.setMargins(10, 50, 10, 20);

        RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioParams.setMargins(30, 0, 0, 10);

        // A rebound holder drops the question views of its previous bind before they are built
        // again.
        holder.questionBox.removeAllViews();
        for (int i = 0; i < currentSection.questions.size(); i++) {
            Question currentquestion = currentSection.questions.get(i);
            TextView questionTextView = new TextView(context);
            questionTextView.setTextColor(context.getResources().getColor(R.color.colorTextLight));
            questionTextView.setText((i + 1) + ". " + currentquestion.text);
            questionTextView.setLayoutParams(questionLayoutParams);
            (holder.questionBox).addView(questionTextView);

            List<Choice> choices = currentquestion.choices;
            int selectedChoiceIndex;
            // The stored value is compared with choice ids below, not list positions; -1 means the
            // question has no chosen answer.
            if (ListeningTestActivity.selectedAnswers.containsKey(currentquestion.id)) {
                selectedChoiceIndex = ListeningTestActivity.selectedAnswers.get(currentquestion.id);
            } else {
                selectedChoiceIndex = -1;
            }
            for (int j = 0; j < choices.size(); j++) {
                Choice currentChoice = choices.get(j);


                // A fresh params object per choice, because marked choices change its left margin
                // from 80 to 0.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(80, 15, 15, 0);


                LinearLayout choiceItem = (LinearLayout) context.getLayoutInflater().inflate(R.layout.test_result_choice_item, null, false);

                TextView choiceText = (TextView) choiceItem.findViewById(R.id.txt_choice);
                choiceText.setText(currentChoice.text);

                ImageView imgChoiceTrue = (ImageView) choiceItem.findViewById(R.id.img_choiceTrue);
                ImageView imgChoiceFalse = (ImageView) choiceItem.findViewById(R.id.img_choiceFalse);

                // The chosen choice is marked red first. The correct check runs after it, so a
                // chosen choice that is also correct ends up green with the true icon. For
                // example, with chosen id 2 and correct id 2, only the green styling remains.
                if (selectedChoiceIndex != -1 && selectedChoiceIndex == currentChoice.id) {
                    params.setMargins(0, 15, 15, 0);
                    choiceItem.setBackground(context.getResources().getDrawable(R.drawable.bg_red_choice_wrong));
                    imgChoiceTrue.setVisibility(View.GONE);
                    imgChoiceFalse.setVisibility(View.VISIBLE);
                }
                if (currentChoice.isCorrect) {
                    params.setMargins(0, 15, 15, 0);
                    choiceItem.setBackground(context.getResources().getDrawable(R.drawable.bg_green_choice_correct));
                    imgChoiceTrue.setVisibility(View.VISIBLE);
                    imgChoiceFalse.setVisibility(View.GONE);
                }
                choiceItem.setLayoutParams(params);
                (holder.questionBox).addView(choiceItem);

            }
        }


        // The title is passed through G.extractMarked with "en", and the passage through
        // TextFormatter before being styled into the selectable view.
        holder.titleView.setText(G.extractMarked(currentSection.title, "en"));
        String formattedText = TextFormatter.format(currentSection.text);
        BaseActivity.setStyledText(holder.fullTextView, formattedText);
        holder.showTextButton.setText(BaseActivity.getLocalizedString(context, R.string.activity_listening_test_btn_show_text));
        // Each bind sets a new listener with this holder, replacing the one from any earlier bind.
        holder.showTextButton.setOnClickListener(new ShowHideClickListener(this, holder));


    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listening_test_result_item, parent, false);
        return new ResultViewHolder(view);
    }


    public ListeningResultAdapter(AppCompatActivity context, List<ReadingItem> sections) {
        this.context = context;
        this.sections = sections;
    }


    /**
     * Caches the card's subviews once per inflated layout so binds do not search the view tree
     * again.
     */
    public final class ResultViewHolder extends RecyclerView.ViewHolder {
        public SelectableTextView fullTextView; // the main text
        public LinearLayout questionBox;
        public TextView titleView;
        public TextView showTextButton;
        public TextView counterView;
        public boolean selected = false;

        public ResultViewHolder(View view) {
            super(view);
            fullTextView = (SelectableTextView) view.findViewById(R.id.txt_fullText);
            // Registers every created passage view in the activity's static list, so that list
            // grows with each new holder.
            ListeningTestResultActivity.resultItems.add(fullTextView);
            questionBox = (LinearLayout) view.findViewById(R.id.linear_questionBoxGroup);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            showTextButton = (TextView) view.findViewById(R.id.txt_showText);
            counterView = (TextView) view.findViewById(R.id.txt_listeningCounter);
        }


    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    /**
     * Rebinds every visible row, for example after the activity's answers or section list change.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }
}
