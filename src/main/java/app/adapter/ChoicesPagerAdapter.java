/*
 * Runs a multiple-choice vocabulary quiz inside a ViewPager. Each page shows one word as a prompt,
 * which may be the word itself, a sentence with a blank, or a meaning, depending on the exercise
 * mode. Four cards hold candidate answers drawn from the same word list. instantiateItem builds a
 * page, stores in answerIndexes which card holds the right answer, and wires each card to
 * onChoiceClicked. That static handler colours the card and plays a sound. It counts each page
 * once through scoredPositions and, in the Leitner review modes, moves the word's level in Realm
 * and in WordRepository's level map.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.imageview.ShapeableImageView;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

import io.realm.Realm;

import settings.ReviewMode;
import util.AppSettings;
import model.Word;
import model.WordRepository;
import util.ExerciseTypes;
import listeners.SoundCompletionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class ChoicesPagerAdapter extends PagerAdapter {
    /**
     * Copy of the caller's list. A page position indexes into it, and every page's candidate pool
     * is built from it.
     */
    public ArrayList words;
    /**
     * Indexed by page position, one entry per word; instantiateItem sets false at the position and
     * a correct click sets true.
     */
    public ArrayList answered = new ArrayList<>();
    /**
     * Pages whose first click, right or wrong, has already been counted; a later click on the same
     * page changes no counter and no Leitner level.
     */
    public ArrayList scoredPositions = new ArrayList<>();
    /**
     * Maps page position to the card index, 0 to 3, that holds the correct answer; instantiateItem
     * writes it and the card listeners read it when clicked.
     */
    public HashMap answerIndexes = new HashMap<>();
    public Activity activity;
    public Realm realm;
    /**
     * Exercise mode code, tested with ExerciseTypes.isSame and ordinal to choose the prompt text,
     * the choice text and which icons are shown.
     */
    public int mode;
    /**
     * Cleared and restarted with the prompt word on every instantiateItem call, so it only
     * reflects the last page built.
     */
    public ArrayList shownWords = new ArrayList<>();

    public ChoicesPagerAdapter(ArrayList words, Activity activity, int exerciseMode, Realm realm) {
        this.activity = activity;
        // Copied, so later changes to the caller's list do not shift page count or positions.
        this.words = new ArrayList(words);
        // One false per word, so answered.set(position, ...) is in range for every page.
        for (Object word : this.words) answered.add(false);
        mode = exerciseMode;
        this.realm = realm;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so the pager
        // matches pages by equality with it.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ArrayList<TextView> choices = new ArrayList<>();
        ArrayList<ImageView> images = new ArrayList<>();

        // When the pager creates a page again, for example after it was destroyed out of range,
        // the page is reset to unanswered. scoredPositions is not reset, so the counters still
        // move only once per page.
        answered.set(position, false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(R.layout.choices_view_pager_item, container,false);

        final Word word = (Word)words.get(position);

        TextView txtChoice1 = itemView.findViewById(R.id.txt_choice1);
        TextView txtChoice2 = itemView.findViewById(R.id.txt_choice2);
        TextView txtChoice3 = itemView.findViewById(R.id.txt_choice3);
        TextView txtChoice4 = itemView.findViewById(R.id.txt_choice4);
        choices.add(txtChoice1);
        choices.add(txtChoice2);
        choices.add(txtChoice3);
        choices.add(txtChoice4);

        ShapeableImageView imgChoice1 = itemView.findViewById(R.id.img_choice1);
        ShapeableImageView imgChoice2 = itemView.findViewById(R.id.img_choice2);
        ShapeableImageView imgChoice3 = itemView.findViewById(R.id.img_choice3);
        ShapeableImageView imgChoice4 = itemView.findViewById(R.id.img_choice4);

        images.add(imgChoice1);
        images.add(imgChoice2);
        images.add(imgChoice3);
        images.add(imgChoice4);

        CardView cardChoice1 = itemView.findViewById(R.id.card_choice1);
        cardChoice1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The correct index is read from answerIndexes at click time, and instantiateItem
                // stores it before adding the view, so the lookup finds it once the page is shown.
                // The fourth argument is this card's own index.
                onChoiceClicked(ChoicesPagerAdapter.this, v, (int) answerIndexes.get(position),0, position);
            }
        });

        CardView cardChoice2 = itemView.findViewById(R.id.card_choice2);
        cardChoice2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onChoiceClicked(ChoicesPagerAdapter.this, v, (int) answerIndexes.get(position), 1, position);
            }
        });

        CardView cardChoice3 = itemView.findViewById(R.id.card_choice3);
        cardChoice3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onChoiceClicked(ChoicesPagerAdapter.this, v, (int) answerIndexes.get(position), 2, position);
            }
        });

        CardView cardChoice4 = itemView.findViewById(R.id.card_choice4);
        cardChoice4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onChoiceClicked(ChoicesPagerAdapter.this, v, (int) answerIndexes.get(position),3, position);
            }
        });

        //region Go to card
        final ImageView imgGoToShowCard = itemView.findViewById(R.id.img_go_to_show_card);
        imgGoToShowCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the review screen for this word; the id travels as a String extra under
                // "wordId".
                Intent i = new Intent(activity, WordReviewActivity.class);
                i.putExtra("wordId", word.getId() + "");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });
        //endregion Go to card

        //region Speak
        final ImageView imgSpeak = itemView.findViewById(R.id.img_speak);
        imgSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 1 the prompt is a sentence, so the cleaned sentence is spoken; every
                // other mode speaks the word itself.
                if (ExerciseTypes.isSame(mode, 1))
                {
                    String speakWord = ChoicesTestActivity.cleanSentence(word.getSentence());
                    BaseActivity.postDelayedDefault(speakWord);
                }
                else
                {
                    BaseActivity.postDelayedDefault(word.getWord());
                }
            }
        });
        //endregion

        TextView txtWord = itemView.findViewById(R.id.txt_word);
        TextView txtTestType = itemView.findViewById(R.id.txt_testType);
        txtWord.setText(word.getWord());

        if (ExerciseTypes.isSame(mode, 1))
        {
            String sentence = G.stripHtml(word.getSentence(), false);
            String sentenceWithBlank;
            // Example: sentence "The Cat sat" and word "cat" give index 4 in the lowercased copy,
            // and the prompt becomes "The   .......   sat". With no match the whole sentence is
            // shown.
            int index = sentence.toLowerCase().indexOf(word.getWord());
            if (index > -1)
            {
                sentenceWithBlank = sentence.substring(0, index) + "  .......  " + sentence.substring(index + word.getWord().length(), sentence.length());
            }
            else
                sentenceWithBlank = sentence;
            txtWord.setText(sentenceWithBlank);
            txtWord.setTextSize(16);
            imgGoToShowCard.setVisibility(View.GONE);
            txtTestType.setText("Fill In The Blanks");
        }

        if (ExerciseTypes.isSame(mode, 2))
        {
            txtWord.setTextSize(16);
            // In mode 2 the prompt is the meaning, and the speak icon is hidden.
            txtWord.setText(word.getMeaning());
            imgSpeak.setVisibility(View.GONE);
        }

        // Only ordinals 2 and 3 relabel the test type, and only for the language codes "fa" and
        // "en"; otherwise the label keeps what the layout or the mode 1 branch set.
        switch (ExerciseTypes.ordinal(mode))
        {
            case 2:
            {
                if (AppSettings.language.equals("fa"))
                    txtTestType.setText("به فارسی");
                if (AppSettings.language.equals("en"))
                    txtTestType.setText("in Persian");
                break;
            }
            case 3:
            {
                if (AppSettings.language.equals("fa"))
                    txtTestType.setText("به انگلیسی");
                if (AppSettings.language.equals("en"))
                    txtTestType.setText("In English");
                break;
            }
        }

        shownWords.clear();
        shownWords.add(word);
        // Candidate pool. With more than four words the prompt word is taken out, so four
        // distractors are drawn and one card is overwritten with it below. With four or fewer it
        // stays in and lands on a card through the draw.
        ArrayList<Word> list = new ArrayList<>(words);
        if (words.size() > 4)
            list.remove(word);

        int correctAnswer = 0;
        for (int i = 0; i < 4; i++)
        {
            // Each pick is removed below; with fewer than four words the pool runs out and the
            // cards left over are hidden.
            if (list.isEmpty()) {
                ((View) choices.get(i).getParent().getParent()).setVisibility(View.GONE);
                continue;
            }
            // Drawn without replacement, since each chosen word is removed at the end of its turn,
            // so no word fills two cards.
            Word w = list.get( new Random().nextInt(list.size()));
            bindChoice(choices.get(i), images.get(i), w);

            if (shownWords.indexOf(word) == -1)
                shownWords.add(w);

            // Matters only when the prompt word is in the pool. Example with three words: cards 0
            // to 2 get all three in random order, card 3 is hidden, and correctAnswer is whichever
            // card drew the prompt.
            if (w.getId() == word.getId())
                correctAnswer = i;

            list.remove(w);
        }

        if (words.size() > 4)
        {
            // Example with ten words: four of the nine others fill the cards, then nextInt(4)
            // picks, say, 2, and card 2 is rebound to the prompt word in place of one distractor.
            int randomPosition = new Random().nextInt(4);
            answerIndexes.put(position, randomPosition);
            bindChoice(choices.get(randomPosition), images.get(randomPosition), word);
        }
        else
        {
            answerIndexes.put(position, correctAnswer);
            bindChoice(choices.get(correctAnswer), images.get(correctAnswer), word);
        }

        container.addView(itemView, 0);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) view);
    }

    /**
     * Sets one card's text and image for word w according to mode; modes other than 1 to 4 leave
     * the text empty.
     */
    public void bindChoice(TextView textView, ImageView imageView, Word w) {
        String tempTranslation = "";

        if (ExerciseTypes.isSame(mode, 1))
            tempTranslation =  String.valueOf(Html.fromHtml(Html.fromHtml(w.getWord()).toString())).replaceAll("\\<[^>]*>","");

        if (ExerciseTypes.isSame(mode, 2))
        {
            tempTranslation = String.valueOf(Html.fromHtml(Html.fromHtml(w.getWord()).toString())).replaceAll("\\<[^>]*>","");

            // Mode 2 cards are text only.
            imageView.setVisibility(View.GONE);
        }

        if (ExerciseTypes.isSame(mode, 4))
            tempTranslation = String.valueOf(Html.fromHtml(Html.fromHtml(w.getEnglishMeaning()).toString())).replaceAll("\\<[^>]*>","");

        if (ExerciseTypes.isSame(mode, 3))
            tempTranslation = String.valueOf(Html.fromHtml(Html.fromHtml(w.getMeaning()).toString())).replaceAll("\\<[^>]*>","");

        textView.setText(tempTranslation);

        try {
            // Loads an image only when the path has a name before ".jpg": "cat.jpg" passes "cat"
            // to loadWordImage, while null, "", "Null" or a bare ".jpg" hide the view.
            if (w.getImagePath() != null && !w.getImagePath().equals("") && !w.getImagePath().equals("Null") && w.getImagePath().lastIndexOf(".jpg") > 0) {
                String imgName = w.getImagePath().substring(0, w.getImagePath().lastIndexOf(".jpg"));
                BaseActivity.loadWordImage(activity, imgName, 1, imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure is only logged; the card's text is already set and the image stays as it
            // was.
            Log.d("e", e.toString());
        }
    }

    /**
     * Static handler shared by the four cards; correctAnswer and userChoice are card indexes 0 to
     * 3, and position is the page.
     */
    public static void onChoiceClicked (final ChoicesPagerAdapter adapter, final View view, int correctAnswer, final int userChoice, final int position) {
        if (userChoice == correctAnswer) { // first or second click on the correct answer
            view.setBackground(ContextCompat.getDrawable(adapter.activity, R.drawable.bg_green_gradient_button));
            MediaPlayer mp = MediaPlayer.create(adapter.activity, R.raw.correct);
            mp.setOnCompletionListener(new SoundCompletionListener());
            mp.start();

            // While the activity is already advancing, a correct click only gives colour and
            // sound, so nothing is marked or scored again.
            if (!ChoicesTestActivity.isAdvancing) {
                ChoicesTestActivity.showNextWord(600);

                // Marks the page answered, so later wrong clicks on it are ignored.
                adapter.answered.set(position, true);

                int searchResult = adapter.scoredPositions.indexOf(position);

                // A page is scored on its first click only. If that click was wrong, a later
                // correct one still advances but adds no correct count and no promotion.
                if (searchResult < 0) { // first click on the correct answer
                    ChoicesTestActivity.correctCount++;
                    adapter.scoredPositions.add(position); // mark this card as scored

                    if (AppSettings.leitnerChoice == ReviewMode.LaxMode || AppSettings.leitnerChoice == ReviewMode.StrictMode) {
                        final Word word = (Word) adapter.words.get(position);

                        // Levels below 2 jump to 2 and higher levels rise by one, capped at 8:
                        // level 0 becomes 2, level 5 becomes 6, and level 8 stays 8.
                        int wordLeitnerLevel = word.getLevel() >= 2 ? word.getLevel() + 1 : 2;
                        wordLeitnerLevel = Math.min(wordLeitnerLevel, 8);

                        adapter.realm.beginTransaction();
                        // A new Word built from the stored fields takes the new level and the
                        // next-review value looked up for that level, and insertOrUpdate writes it
                        // inside the transaction.
                        Word tempWord = new Word(word.getId(), word.getWord(), word.getMeaning(), word.getPhonetic(), word.getSentence(), word.getExampleMeaning(), word.getCategoryId(), word.getEnglishMeaning());
                        tempWord.setLevel(wordLeitnerLevel);
                        tempWord.setNextReview(WordRepository.reviewTimes.get(wordLeitnerLevel));
                        adapter.realm.insertOrUpdate(tempWord);
                        adapter.realm.commitTransaction();
                        // Keeps the in-memory level map in step with what was just written.
                        WordRepository.wordLevels.put(tempWord.getKey(), tempWord.getLevel());
                        BaseActivity.needsRefresh = true;

                        adapter.notifyDataSetChanged();
                    }
                }
            }

        } else { // clicked on a wrong answer

            // Once a page has been answered correctly, wrong clicks on it do nothing.
            if (!(boolean)adapter.answered.get(position)) { // position not answered yet : first click on wrong answer
                view.setBackground(ContextCompat.getDrawable(adapter.activity, R.drawable.bg_red_gradient_button));

                MediaPlayer mp = MediaPlayer.create(adapter.activity, R.raw.wrong);
                mp.setOnCompletionListener(new SoundCompletionListener());
                mp.start();

                int searchResult = adapter.scoredPositions.indexOf(position);

                if (searchResult < 0) { // first click on the incorrect answer
                    ChoicesTestActivity.wrongCount++;
                    adapter.scoredPositions.add(position); // mark this card as scored

                    // Only strict mode demotes: a first wrong click sets the level and next review
                    // to 0, while lax mode leaves the stored word as it was.
                    if (AppSettings.leitnerChoice == ReviewMode.StrictMode) {
                        final Word word = (Word) adapter.words.get(position);

                        adapter.realm.beginTransaction();
                        Word tempWord = new Word(word.getId(), word.getWord(), word.getMeaning(), word.getPhonetic(), word.getSentence(), word.getExampleMeaning(), word.getCategoryId(), word.getEnglishMeaning());
                        tempWord.setLevel(0);
                        tempWord.setNextReview(0L);
                        adapter.realm.insertOrUpdate(tempWord);
                        adapter.realm.commitTransaction();
                        WordRepository.wordLevels.put(tempWord.getKey(), tempWord.getLevel());
                        BaseActivity.needsRefresh = true;

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
