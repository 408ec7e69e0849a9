/*
 * Binds each listening exercise row: its title and counter, an audio player with duration and seek
 * bar, the exercise text in Persian or English, and radio-button questions built in code. Binding
 * also fills static collections in ListeningTestActivity. These hold the correct choice and an
 * initial -1 selection for each question id, plus the row's title, text, seek bar, time label and
 * play icon. Playback, seeking and showing the text are handled by separate click listeners that
 * receive this adapter and the row holder. expandedStates records which positions already have
 * their question views.
 */
package app.adapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.SelectableTextView;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import androidx.appcompat.app.AppCompatActivity;
import model.Category;
import model.Choice;
import model.Question;
import model.ReadingItem;
import util.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public final class ListeningTestAdapter extends RecyclerView.Adapter {
    public List<ReadingItem> items = new ArrayList<>();
    public AppCompatActivity context;
    /**
     * The item from the most recent bind; each call to onBindViewHolder overwrites it.
     */
    public ReadingItem currentItem;

    /**
     * Maps a position to true once its question views have been added, so a later rebind of the
     * same position does not add them a second time.
     */
    public HashMap expandedStates = new HashMap();

    public ListeningTestAdapter(AppCompatActivity context, List list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One view type per position, so a holder and the question views added to it stay with a
     * single item.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listening_test_item, recyclerView, false);
        return new ListeningViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListeningViewHolder holder = ((ListeningViewHolder) viewHolder);

        currentItem = items.get(position);
        // The question views are built only the first time a position is bound
        if (!expandedStates.containsKey(position) || (boolean)(expandedStates.get(position)) == false) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are in pixels: 50 above each question text and 20 below it.
            layoutParams.setMargins(10, 50, 10, 20);

            RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioParams.setMargins(30, 0, 0, 10);

            for (int i = 0; i < currentItem.questions.size(); ++i) {
                final Question question = currentItem.questions.get(i);
                TextView questionText = new TextView(context);
                questionText.setTextColor(context.getResources().getColor(R.color.colorTextLight));
                questionText.setText((i + 1) + ". " + question.text);
                questionText.setLayoutParams(layoutParams);
                holder.questionBoxGroup.addView(questionText);

                RadioGroup choiceRadio = new RadioGroup(context);
                choiceRadio.setId(i);
                List<Choice> choices = question.choices;
                // Each question starts unanswered, stored as -1 under its id.
                // ListeningAnswerListener is given the question so it can update that entry.
                ListeningTestActivity.selectedAnswers.put(question.id, -1);
                for (int j = 0; j < choices.size(); ++j) {
                    final Choice choice = choices.get(j);
                    RadioButton myButton = new RadioButton(context);
                    myButton.setTag(choice);
                    myButton.setText(choice.text);
                    myButton.setOnCheckedChangeListener(new ListeningAnswerListener(question));
                    choiceRadio.setLayoutParams(radioParams);
                    choiceRadio.addView(myButton);

                    // If several choices are flagged correct, each one overwrites the last in the
                    // answers map, so the final one wins.
                    if (choice.isCorrect) {
                        ListeningTestActivity.answers.put(question.id, choice.id);
                    }
                }
                holder.questionBoxGroup.addView(choiceRadio);
            }

            expandedStates.put(position, true);
        }
        holder.title.setText(G.extractMarked(currentItem.title, "en"));
        holder.listeningCounter.setText(position + 1 + "");
        ListeningTestActivity.textViews.add(holder.title);

        boolean ok = true;
        String name = "";
        // In the AUDIO role a row always gets a player. In other roles, hasAudio at this position
        // decides, and a row without audio shows its text straight away.
        if (BaseActivity.userRole == Category.AUDIO) {
            // The file name up to its last ".mp3", so "unit3.mp3" gives "unit3"; a name without
            // ".mp3" makes substring throw. This name is appended to the listening folder path
            // below.
            name = currentItem.audioFile.substring(0, currentItem.audioFile.lastIndexOf(".mp3"));
        }
        else {
            if (!ListeningTestActivity.hasAudio.get(position)) {
                // No audio: hide the player controls and show the text directly
                ok = false;
                holder.controls.setVisibility(View.GONE);
                holder.showTextButton.setVisibility(View.GONE);
                holder.fullTextShown = true;
                holder.fullText.setVisibility(View.VISIBLE);
            } else {
                name = currentItem.audioFile.substring(0, currentItem.audioFile.lastIndexOf(".mp3"));
                // After binding, currentIndex holds the last bound position that has audio.
                ListeningTestActivity.relativePlay.setVisibility(View.VISIBLE);
                ListeningTestActivity.currentIndex = position;
            }
        }

        if (ok) {
            // A short-lived player is created only to read the duration and is released straight
            // away; a clip that cannot be opened gives no player and a duration of 0. Playback is
            // handled in PlayPauseClickListener.
            MediaPlayer fullNarration = MediaPlayer.create(context, Uri.parse(BaseActivity.leitnerDirectory + "/listening/" + name));

            holder.duration = fullNarration == null ? 0 : fullNarration.getDuration();
            // The duration in milliseconds is split into minutes and leftover seconds. 125000 ms
            // gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
            holder.fullTime.setText(String.format("%02d:%02d"
                    , TimeUnit.MILLISECONDS.toMinutes((long) holder.duration)
                    , TimeUnit.MILLISECONDS.toSeconds((long) holder.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) holder.duration))));
            if (fullNarration != null) fullNarration.release();
            // The seek bar's range is the clip length in milliseconds, or 0 when the clip could
            // not be opened.
            holder.seekBar.setMax((int) holder.duration);
        }

        // Both text versions are formatted and added to the activity's lists on every bind. Only
        // one is displayed: Persian for the PERSIAN role, English otherwise.
        String persianText = TextFormatter.formatPersian(currentItem.text);
        ListeningTestActivity.persianTexts.add(persianText);

        String englishText = TextFormatter.format(currentItem.text);
        ListeningTestActivity.englishTexts.add(englishText);

        if (BaseActivity.userRole == Category.PERSIAN) {
            BaseActivity.setStyledText(holder.fullText, persianText);
        }
        else {
            BaseActivity.setStyledText(holder.fullText, englishText);
        }

        holder.fastForwardButton.setOnClickListener(new FastForwardClickListener(holder));

        holder.fastBackwardButton.setOnClickListener(new FastBackwardClickListener());

        holder.playButton.setOnClickListener(new PlayPauseClickListener(ListeningTestAdapter.this, position, holder));

        holder.showTextButton.setText(BaseActivity.getLocalizedString(context, R.string.activity_listening_test_btn_show_text));
        holder.showTextButton.setOnClickListener(new ToggleTextClickListener(ListeningTestAdapter.this, holder));

        // These lists are appended to on each bind, so a position bound twice appears in them
        // twice.
        ListeningTestActivity.seekBars.add(holder.seekBar);
        ListeningTestActivity.resultItems.add(holder.currentTime);
        ListeningTestActivity.playButtons.add(holder.playStateIcon);
    }

    public final class ListeningViewHolder extends RecyclerView.ViewHolder {
        public SelectableTextView fullText;
        public ImageView fastForwardButton;
        public ImageView playButton;
        public ImageView fastBackwardButton;
        public ImageView playStateIcon;
        public TextView currentTime;
        public TextView fullTime;
        public CircularSeekBar seekBar;
        public TextView showTextButton;
        /**
         * Whether the full text is visible; bind sets it to true when the item has no audio.
         */
        public boolean fullTextShown;
        public TextView title;
        public TextView listeningCounter;
        public LinearLayout controls;
        /**
         * The clip length in milliseconds, or 0 when no player could be created.
         */
        public double duration;
        public LinearLayout questionBoxGroup;

        public ListeningViewHolder(View view) {
            super(view);
            new Handler();
            fullTextShown = false;
            duration = 0;
            fullText = view.findViewById(R.id.txt_fullText);
            // The text size grows by a tenth of the activity's default font size; a default of 20
            // gives 14 + 2 = 16.
            fullText.setTextSize(14 + ListeningTestActivity.defaultFontSize / 10);
            ListeningTestActivity.titleViews.add(fullText);
            fastForwardButton = view.findViewById(R.id.img_fastForward);
            playButton = view.findViewById(R.id.img_play);
            fastBackwardButton = view.findViewById(R.id.img_fastBackward);
            playStateIcon = view.findViewById(R.id.img_playState);
            currentTime = view.findViewById(R.id.txt_currentTime);
            fullTime = view.findViewById(R.id.txt_fullTime);
            questionBoxGroup = view.findViewById(R.id.linear_questionBoxGroup);
            seekBar = view.findViewById(R.id.seekBar);
            // Disabled so the seek bar only shows progress and cannot be dragged.
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            showTextButton = view.findViewById(R.id.txt_showText);
            title = view.findViewById(R.id.txt_title);
            listeningCounter = view.findViewById(R.id.txt_listeningCounter);
            controls = view.findViewById(R.id.linear_controls);
        }
    }

    public final void refresh() {
        notifyDataSetChanged();
    }
}
