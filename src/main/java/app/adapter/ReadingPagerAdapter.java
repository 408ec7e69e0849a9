/*
 * Builds one ViewPager page per ReadingItem for the reading test: the passage text, its
 * multiple-choice questions as radio groups, and audio controls with a progress ring. Much of each
 * page's state lives in static collections on ReadingTestActivity that every build fills:
 * formatted texts, widget lists for progress, time, play icons and text size, per-item answer and
 * correct-choice maps, and a per-item flag for whether every question is answered. The play button
 * hands off to PlayToggleListener, and the seek buttons act on the activity's shared player.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.SelectableTextView;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import util.TextFormatter;

import androidx.appcompat.app.AppCompatActivity;

import model.Category;
import model.Choice;
import model.Question;
import model.ReadingItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public final class ReadingPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    public List<ReadingItem> items;
    public AppCompatActivity activity;
    public ReadingItem currentItem;

    public ReadingPagerAdapter(AppCompatActivity activity, List readingItems) {
        this.activity = activity;
        this.items = readingItems;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) { return view.equals(object); }

    @SuppressLint("JavascriptInterface")
    @Override
    public final Object instantiateItem(ViewGroup viewGroup, final int position) {
        // currentItem is overwritten by every page build, so the listeners below look the item up
        // by position instead.
        currentItem = items.get(position);
        final View view = LayoutInflater.from(activity).inflate(R.layout.reading_test_item, viewGroup, false);
        final Handler handler = new Handler();
        // A one-element array lets the anonymous show/hide listener flip a flag captured from a
        // final local.
        final boolean[] fullTextVisible = new boolean[1];
        fullTextVisible[0] = false;
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_readingContent);
        final ImageView fastForward = (ImageView) view.findViewById(R.id.img_fastForward);
        final ImageView play = (ImageView) view.findViewById(R.id.img_play);
        final ImageView fastBackward = (ImageView) view.findViewById(R.id.img_fastBackward);
        final ImageView playStateIcon = (ImageView) view.findViewById(R.id.img_playState);
        final TextView currentTime = (TextView) view.findViewById(R.id.txt_currentTime);
        final TextView correctTimes = (TextView) view.findViewById(R.id.txt_testResultText);
        final TextView fullTime = (TextView) view.findViewById(R.id.txt_fullTime);
        final LinearLayout questionBoxGroup = (LinearLayout) view.findViewById(R.id.linear_questionBoxGroup);
        final LinearLayout linearDivider = (LinearLayout) view.findViewById(R.id.linear_divider);
        final LinearLayout linearTestResults = (LinearLayout) view.findViewById(R.id.linearTestResults);
        final LinearLayout linearControls = (LinearLayout) view.findViewById(R.id.linear_controls);
        final PieChart pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        final TextView txtPieValue = (TextView) view.findViewById(R.id.txt_pieCircleText);
        final CircularSeekBar circularSeekBar = (CircularSeekBar) view.findViewById(R.id.seekBar);
        // The ring only displays progress; taps on it are ignored.
        circularSeekBar.setClickable(false);
        circularSeekBar.setEnabled(false);
        final TextView showText = (TextView) view.findViewById(R.id.txt_showText);
        final TextView title = (TextView) view.findViewById(R.id.txt_title);
        final SelectableTextView fullText = (SelectableTextView) view.findViewById(R.id.txt_fullText);
        // Both formats are appended to the activity's lists on every build, so their order follows
        // instantiation order, and a page built again adds again.
        String persianText = TextFormatter.formatPersian(currentItem.text);
        ReadingTestActivity.persianTexts.add(persianText);
        String englishText = TextFormatter.format(currentItem.text);
        ReadingTestActivity.englishTexts.add(englishText);
        // Items without a translation, and any item in the READING role, show the
        // Persian-formatted text; other roles with a translation show the English-formatted one.
        if (!currentItem.hasTranslation) {
            BaseActivity.setStyledText(fullText, persianText);
        } else {
            if(BaseActivity.userRole==Category.READING)
                BaseActivity.setStyledText(fullText, persianText);
            else
                BaseActivity.setStyledText(fullText, englishText);
        }
        boolean withAudio = true;
        // Integer division: a default size of 40 gives 4 + 14 = 18.
        final int fullFontSize = (ReadingTestActivity.defaultFontSize / 10) + 14;
        LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: question text gets space above it, and choices are indented from
        // the left.
        lp_tv.setMargins(10, 50, 10, 20);
        RadioGroup.LayoutParams lp_rbtn = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp_rbtn.setMargins(30, 0, 0, 10);
        // A reading with no questions has nothing to answer, so it counts as submitted at once and
        // its divider is hidden.
        if(currentItem.questions.size()>0) {
            ReadingTestActivity.submittedReadings.put(currentItem.id, false);
        } else {
            linearDivider.setVisibility(View.GONE);
            ReadingTestActivity.submittedReadings.put(currentItem.id, true);
        }
        int j = 0;
        while (j < currentItem.questions.size()) {
            Map questionGroups;
            Map selectedChoices;
            Question question = (Question) currentItem.questions.get(j);
            TextView questionBox = new TextView(activity);
            questionBox.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
            questionBox.setText((j + 1) + ". " + question.text);
            questionBox.setLayoutParams(lp_tv);
            questionBoxGroup.addView(questionBox);
            RadioGroup choiceGroup = new RadioGroup(activity);
            // The group id is the question's index within this item.
            choiceGroup.setId(j);
            List<Choice> choices = question.choices;
            // userAnswers maps item id to a map of question id to chosen choice id, where -1 means
            // unanswered; every build resets each question of this item to -1.
            questionGroups = ReadingTestActivity.userAnswers.get(currentItem.id);
            if (questionGroups == null) {
                questionGroups = (Map) new HashMap();
            }
            // choiceSelections holds, per item, the correct choice id for each question, filled
            // from the choice marked correct in the loop below.
            selectedChoices = ReadingTestActivity.choiceSelections.get(currentItem.id);
            if (selectedChoices == null) {
                selectedChoices = (Map) new HashMap();
            }
            Integer selectionIndex = -1;
            questionGroups.put(Integer.valueOf(question.id), selectionIndex);
            ReadingTestActivity.userAnswers.put(currentItem.id, questionGroups);
            int i2 = 0;
            while (i2 < choices.size()) {
                Choice choice = (Choice) choices.get(i2);
                RadioButton choiceRadio = new RadioButton(activity);
                choiceRadio.setTag(choice);
                choiceRadio.setText(choice.text);
                choiceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the newly checked button records an answer; the callback for the
                        // button being unchecked is ignored.
                        if (isChecked) {
                            Choice selectedChoice = (Choice) buttonView.getTag();
                            Map map = ReadingTestActivity.userAnswers.get(items.get(position).id);
                            map.put(question.id, selectedChoice.id);
                            ReadingTestActivity.userAnswers.put(items.get(position).id, map);
                            // The item counts as submitted only when no question still holds -1:
                            // with {10: 42, 11: -1} it stays false, and once question 11 gets a
                            // choice it becomes true.
                            Set<Map.Entry> entrySet = map.entrySet();
                            boolean allAnswered = true;
                            for (Map.Entry entry : entrySet) {
                                if ((int) entry.getValue() == -1) {
                                    allAnswered = false;
                                }
                            }
                            ReadingTestActivity.submittedReadings.put(items.get(position).id, allAnswered);
                        }
                    }
                });
                choiceGroup.setLayoutParams(lp_rbtn);
                choiceGroup.addView(choiceRadio);
                // With several correct choices the last one wins, since each overwrites the same
                // question key.
                if (choice.isCorrect) {
                    selectedChoices.put(Integer.valueOf(question.id), Integer.valueOf(choice.id));
                }
                ReadingTestActivity.choiceSelections.put(currentItem.id, selectedChoices);
                i2++;
            }
            questionBoxGroup.addView(choiceGroup);
            j++;
        }
        TextView showText2;
        String audioBase;
        double duration = 0.0d;
        title.setText(G.extractMarked(currentItem.title, "en"));
        ReadingTestActivity.questionTextViews.add(title);
        // In the LISTENING role the sound is cut at ".mp3"; a name without it counts as no audio,
        // as in the other roles.
        if(BaseActivity.userRole==Category.LISTENING && currentItem.audioFile.contains(".mp3")) {
            // Both branches keep the name before its last ".mp3", so "unit3.mp3" gives "unit3";
            // the player below opens that base name inside the listening folder under
            // BaseActivity.leitnerDirectory.
            audioBase = currentItem.audioFile.substring(0, currentItem.audioFile.lastIndexOf(".mp3"));
        } else {
            // Otherwise audioAvailable, indexed by page position, decides; without audio the
            // controls are hidden and no player is opened.
            Boolean isAudioAvailable = false;
            isAudioAvailable = ReadingTestActivity.audioAvailable.get(position);
            if(!isAudioAvailable) {
                audioBase = "";
                withAudio = false;
                linearControls.setVisibility(View.GONE);
            } else {
                audioBase = currentItem.audioFile.substring(0, currentItem.audioFile.lastIndexOf(".mp3"));
            }
        }
        if(withAudio) {
            MediaPlayer mp = MediaPlayer.create(activity,
                    Uri.parse(BaseActivity.leitnerDirectory + "/listening/" + audioBase));
            // A temporary player is created only to read the duration, then released; a clip that
            // cannot be opened gives no player and a duration of 0. The result is in milliseconds,
            // so 125000 shows as 02:05.
            duration = mp == null ? 0 : (double) mp.getDuration();
            fullTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) duration), TimeUnit.MILLISECONDS.toSeconds((long) duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration))));
            if (mp != null) mp.release();
            // The ring's maximum is the clip length in milliseconds; on pages without audio it is
            // not set here.
            circularSeekBar.setMax((int) duration);
        }
        // Copied into a final local so the seek listener can read it.
        final double finalDuration = duration;
        fastForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Seeks act on the activity's shared player but compare against the duration read
                // for this page; each tap jumps 5000 ms ahead while the position is below it.
                int pos = ReadingTestActivity.mediaPlayer.getCurrentPosition();
                if (pos < finalDuration) {
                    ReadingTestActivity.mediaPlayer.seekTo(pos + 5000);
                }
            }
        });
        fastBackward.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                int pos = ReadingTestActivity.mediaPlayer.getCurrentPosition();
                // Only when more than 5000 ms in does it jump back, so a position of 3000 ms
                // leaves playback where it is and no seek goes below zero.
                if (pos > 5000) {
                    ReadingTestActivity.mediaPlayer.seekTo(pos - 5000);
                }
            }
        });
        // The listener swaps this page's state icon along with the activity's shared one.
        play.setOnClickListener(new PlayToggleListener(playStateIcon));
        showText2 = showText;
        showText2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Each tap flips the flag and the passage's visibility; the first tap shows the
                // text and relabels the control "Hide".
                if (!fullTextVisible[0]) {
                    fullTextVisible[0] = true;
                    showText2.setText("Hide");
                    fullText.setVisibility(View.VISIBLE);
                    return;
                }
                fullTextVisible[0] = false;
                showText2.setText("Show");
                fullText.setVisibility(View.GONE);
            }
        });
        // These widgets are registered so the activity can update ring, time, play icon and font;
        // like the text lists they grow on every build.
        ReadingTestActivity.circularSeekBars.add(circularSeekBar);
        ReadingTestActivity.resultViews.add(currentTime);
        ReadingTestActivity.playIcons.add(playStateIcon);
        fullText.setTextSize((float) fullFontSize);
        ReadingTestActivity.readingTextViews.add(fullText);
        // The tag lets the page view be found as "reading" plus its position.
        view.setTag("reading" + position);
        viewGroup.addView(view, 0);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) { viewGroup.removeView((View) object); }
}
