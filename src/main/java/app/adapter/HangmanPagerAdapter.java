/*
 * Supplies ViewPager pages for a hangman game, one page per Word in items. instantiateItem
 * inflates a page and builds the hint text from the word's meaning and full text. It then adds one
 * letter slot per character of the normalized answer and wires every key of the on-screen
 * keyboard. Key clicks read and change static game state held in HangmanGameActivity (score,
 * hintCount, spaceCount, wordRevealed, answers, timer values), which all pages share. A word ends
 * either after the fifth wrong guess or when every slot is filled, and further key presses are
 * then ignored.
 */
package app.adapter;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.GlideGifView;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

import app.leitner.callbacks.FlipCardTask;
import callbacks.FadeUpdateListener;
import callbacks.SoundEffectRunnable;
import androidx.appcompat.app.AppCompatActivity;
import tyrantgit.explosionfield.ExplosionField;
import androidx.viewpager.widget.PagerAdapter;
import model.Category;
import model.Word;

import java.util.ArrayList;
import java.util.Collections;

import org.apmem.tools.layouts.FlowLayout;

public final class HangmanPagerAdapter extends PagerAdapter
{

    /**
     * A copy of the caller's list made in the constructor, so later changes to that list do not
     * change which word a position shows.
     */
    public ArrayList items;
    /**
     * Reassigned on every instantiateItem call; the letter-slot inflation later in that call
     * reuses it.
     */
    public LayoutInflater inflater;
    public AppCompatActivity activity;
    /**
     * One flag per created page: instantiateItem appends false each time it runs, and the key
     * handler reads it by page position.
     */
    public ArrayList revealed = new ArrayList();

    public HangmanPagerAdapter(ArrayList items, AppCompatActivity activity)
    {
        this.items = new ArrayList<Word>(items);
        this.activity = activity;
    }


    @Override
    public int getCount()
    {
        // The page count is fixed by the copied list.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // A page is identified by its root view, because instantiateItem returns the inflated view
        // itself as the page key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Takes out exactly the view that instantiateItem added to the container.
        container.removeView((View)object);
    }


    /**
     * Builds one complete page. It sets the meaning and hint texts and the word image, then the
     * letter slots, then the keyboard listeners, and returns the inflated root view as the page
     * key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        inflater =
                LayoutInflater.from(activity);

        final Word item = (Word)items.get(position);

        final View viewItem = inflater.inflate(R.layout.hangman_game_item, container, false);
        // Each time a page is created, its entry in the shared answers map is set back to
        // Incomplete.
        HangmanGameActivity.answers.put(position, HangmanGameActivity.AnswerState.Incomplete);

        final ArrayList letterViews = new ArrayList();
        // Normalizes the word into the string that guesses are compared against. For example,
        // "Ice-Cream (n)" becomes "ice cream n", and a curly apostrophe becomes a plain one, since
        // the escaped replacement yields a literal quote.
        final String answer = item.getWord().toLowerCase().trim()
                .replaceAll("[()]", "")
                .replaceAll("-", " ")
                .replaceAll("’", "\\'");

        // keyboard letters pressed by user
        final ArrayList guessedLetters = new ArrayList();

        final TextView txtHint = viewItem.findViewById(R.id.txt_hint);
        final TextView txtEnglishMeaning = viewItem.findViewById(R.id.txt_englishMeaning);

        // Text fields may hold "" or the literal text "null" for no value. The display falls back
        // from the English meaning to the full text, and then to the word itself.
        if(item.getEnglishMeaning().equals("") || item.getEnglishMeaning().equals("null"))
        {
            if(item.getFullText().equals("") || item.getFullText().equals("null"))
            {
                txtEnglishMeaning.setText(G.stripHtml(item.getWord(), false));

            }
            else
            {
                CharSequence strEnglishMeaning = G.stripHtml(item.getFullText(), false);
                txtEnglishMeaning.setText(strEnglishMeaning);
            }
        }
        else
        {
            CharSequence strEnglishMeaning = G.stripHtml(item.getEnglishMeaning(), false);
            txtEnglishMeaning.setText(strEnglishMeaning);
        }

        // The hint candidates come from two sources: the short meaning and the HTML full text.
        String hint = item.getMeaning();
        String meaning = item.getFullText();

        // hint candidates, one of them is picked at random
        final ArrayList hintPieces = new ArrayList();

        // The "null" test is case-insensitive here, so "NULL" is also treated as no hint.
        if (!hint.equals("") && !hint.toLowerCase().equals("null"))
        {
            CharSequence hintPiece = G.stripHtml(hint, true);

            hintPieces.add(hintPiece);
        }

        if (!meaning.equals("") && !meaning.toLowerCase().equals("null"))
        {
            // Restyles the colored spans as padded pills. Both blues map to #2980b9 and both
            // purples map to #8e44ad, so the purple search below finds every purple span,
            // whichever shade it started as.
            meaning = meaning.replaceAll("background-color:#2980b9", "background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("background-color:#3498db", "background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("background-color:#8e44ad", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("background-color:#9b59b6", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("&nbsp;", " ");

            // Taken before any blanking. The substring below cuts the text at this length minus 4,
            // the length of "</p>", so the text after the blanked paragraph loses its last four
            // characters.
            int meaningLength = meaning.length();


            // The i-th opening tag is paired with the i-th closing tag, so each pair is assumed to
            // bound one paragraph in document order.
            ArrayList allIndicesOpening = findAllIndices(meaning, "<p>");
            ArrayList allIndicesClosing = findAllIndices(meaning, "</p>");

            // Matches the bare hex wherever it occurs, which after the restyling above includes
            // every purple span.
            ArrayList allIndicesHighlighted = findAllIndices(meaning, "8e44ad");

            for (int index : (ArrayList<Integer>)allIndicesHighlighted)
            {
                for(int i = 0; i < allIndicesOpening.size(); i++)
                {
                    /* blank out the paragraph that contains
                     * the highlighted word so it is not part of the hint */
                    if(index > (int)allIndicesOpening.get(i) && index < (int)allIndicesClosing.get(i))
                    {
                        // The run of @ has the same length as the blanked span. For example, with
                        // <p> at 8 and </p> at 20, characters 8 to 19 become twelve @, so later
                        // tag positions in meaning stay valid.
                        int length = (int)allIndicesClosing.get(i) - (int)allIndicesOpening.get(i);

                        String tempString = "";

                        for (int k = 0; k < length; k++)
                        {
                            tempString += "@";
                        }

                        meaning = meaning.substring(0, (int)allIndicesOpening.get(i)) + tempString + meaning.substring((int)allIndicesClosing.get(i), (meaningLength - 4));
                    }
                }
            }

            // Removes the blanked paragraphs and the paragraph tags, then strips the remaining
            // HTML. The hint therefore never includes a paragraph that holds the purple highlight.
            String piece = meaning.replaceAll("@", "");
            piece = piece.replaceAll("<p>", "");
            piece = piece.replaceAll("</p>", "");
            CharSequence hintMeaning = G.stripHtml(piece.trim(), true);

            hintPieces.add(hintMeaning);
        }

        // With both candidates present, either one may be shown; with none, the hint text keeps
        // its layout default.
        Collections.shuffle(hintPieces);

        if(hintPieces.size() > 0)
        {
            txtHint.setText((CharSequence)hintPieces.get(0));
        }

        // For userRole 0 or Category.WORD, the raw hint is always shown, replacing the random pick,
        // even when the hint is empty.
        if(BaseActivity.userRole == 0 || BaseActivity.userRole == Category.WORD)
        {
            txtHint.setText(G.stripHtml(hint, true));
        }

        // initialize each word item's flag
        revealed.add(false);

        final FlowLayout flowWordLayout = viewItem.findViewById(R.id.flowWord);
        final GlideGifView hangmanGif = viewItem.findViewById(R.id.gif_hangman);

        final ImageView imgWord = viewItem.findViewById(R.id.img_word);

        // An image name is used only if it ends in a ".jpg" that follows at least one character.
        if(!"no-image.jpg".equals(item.getImage()) && item.getImage() != null && !item.getImage().equals("") && !item.getImage().equals("Null")
                && item.getImage().lastIndexOf(".jpg") > 0)
        {
            // Drops the extension before loading. For example, "cat.jpg" is passed on as "cat".
            String wordImage = item.getImage().substring(0, item.getImage().lastIndexOf(".jpg"));
            BaseActivity.loadWordImage(activity, wordImage,1, imgWord);
        }
        else
        {
            imgWord.setVisibility(View.GONE);
        }

        final CardView cardWordImage = viewItem.findViewById(R.id.card_wordImg);
        final ImageView imgHangman_0 = viewItem.findViewById(R.id.img_hangman_0);
        final ImageView imgHangman_1 = viewItem.findViewById(R.id.img_hangman_1);
        final ImageView imgHangman_2 = viewItem.findViewById(R.id.img_hangman_2);
        final ImageView imgHangman_3 = viewItem.findViewById(R.id.img_hangman_3);
        final ImageView imgHangman_4 = viewItem.findViewById(R.id.img_hangman_4);
        final ImageView imgHangman_5 = viewItem.findViewById(R.id.img_hangman_5);

        // full-screen layer over the activity content, used for the hangman image effect
        final ExplosionField ov = new ExplosionField(activity);
        ViewGroup rootView = (ViewGroup)activity.findViewById(android.R.id.content);
        // An overlay is added to the activity's content view for every page created; destroyItem
        // removes only the page view.
        rootView.addView(ov,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // One slot per answer character, spaces included, so index i in letterViews always matches
        // answer.charAt(i); the key handler depends on that alignment.
        for(int i = 0; i < answer.length(); i++)
        {
            final LinearLayout llBoxLetter;

            if(String.valueOf(answer.charAt(i)).equals(" "))
            {
                llBoxLetter = (LinearLayout)inflater.inflate(R.layout.hangman_word_space_letter_pill, null, false);
            }
            else
            {
                llBoxLetter = (LinearLayout)inflater.inflate(R.layout.hangman_word_letter_pill, null, false);
            }

            final TextView txtWordLetter = llBoxLetter.findViewById(R.id.txt_wordLetter);

            letterViews.add(txtWordLetter);

            flowWordLayout.addView(llBoxLetter);
        }

        LinearLayout parentKeyboard = viewItem.findViewById(R.id.qwerty_keyboard);

        // The keyboard is a column of row layouts. Only their TextView children become keys, and
        // each key's letter is read from its tag.
        for (int i = 0; i < parentKeyboard.getChildCount(); i++)
        {
            final LinearLayout rl = (LinearLayout)parentKeyboard.getChildAt(i);

            for (int j = 0; j < rl.getChildCount(); j++)
            {
                if( (rl.getChildAt(j) instanceof TextView) )
                {
                    final TextView letterButton = (TextView)rl.getChildAt(j);

                    letterButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // keys only work while the current word is still open
                            if(!HangmanGameActivity.wordRevealed)
                            {
                                hangmanGif.setVisibility(View.GONE);

                                // The letter is the key's tag turned into a string; a key with no
                                // tag yields "null".
                                String letter = "" + letterButton.getTag();

                                if(!guessedLetters.contains(letter))
                                {
                                    guessedLetters.add(letter);

                                    boolean found = false;

                                    // Compares without regard to case and fills every empty slot
                                    // that matches. For example, pressing p on "apple" fills two
                                    // slots, plays the correct sound twice and adds 2 to
                                    // spaceCount.
                                    for(int i = 0; i < answer.length(); i++)
                                    {
                                        String str = String.valueOf(answer.charAt(i));
                                        TextView txtWordLetter = (TextView)letterViews.get(i);

                                        if(letter.toLowerCase().equals(str.toLowerCase()))
                                        {
                                            // A slot that already shows its letter is not counted
                                            // again, so spaceCount counts each slot at most once.
                                            if(txtWordLetter.getText().equals(""))
                                            {
                                                found = true;
                                                playSound(0.4f, R.raw.correct, 0);
                                                letterButton.setBackgroundResource(R.drawable.bg_green_choice_correct);

                                                txtWordLetter.setText(str.toUpperCase());
                                                BaseActivity.fadeIn(txtWordLetter, 1200, 0);

                                                HangmanGameActivity.spaceCount++;
                                            }
                                        }
                                    }

                                    if(!found)
                                    {
                                        // Each wrong key costs 10 points. If the score drops below
                                        // zero (for example from 5 to -5), the game ends at once,
                                        // before hintCount or the hangman stage changes.
                                        HangmanGameActivity.score -= 10;

                                        if(HangmanGameActivity.score < 0)
                                        {
                                            HangmanGameActivity.scoreText.setText("Score: --");

                                            HangmanGameActivity.gameOver = true;
                                            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(activity, R.string.game_over_txt));
                                            return;
                                        }
                                        else
                                        {
                                            HangmanGameActivity.scoreText.setText("Score: " + HangmanGameActivity.score);


                                            playSound(0.4f, R.raw.wrong, 0);
                                            letterButton.setBackgroundResource(R.drawable.bg_red_choice_wrong);

                                            // hintCount is the shared wrong-guess count. Values 1
                                            // to 4 fade in the matching hangman stage, and the
                                            // fifth wrong guess ends the word.
                                            HangmanGameActivity.hintCount++;

                                            switch(HangmanGameActivity.hintCount)
                                            {
                                                case 1: BaseActivity.fadeIn(imgHangman_1, 1000, 0);
                                                    break;
                                                case 2: BaseActivity.fadeIn(imgHangman_2, 1000, 0);
                                                    break;
                                                case 3: BaseActivity.fadeIn(imgHangman_3, 1000, 0);
                                                    break;
                                                case 4: BaseActivity.fadeIn(imgHangman_4, 1000, 0);
                                                    break;
                                                case 5:
                                                {
                                                    // The word is marked Wrong, and wordRevealed is set
                                                    // so the key handler ignores every further press.
                                                    HangmanGameActivity.answers.put(position, HangmanGameActivity.AnswerState.Wrong);
                                                    HangmanGameActivity.wordRevealed = true;
                                                    imgHangman_5.setVisibility(View.VISIBLE);

                                                    ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                                                    int mDuration = 1000;

                                                    va.setDuration(mDuration);

                                                    va.addUpdateListener(new FadeUpdateListener(imgHangman_5));

                                                    // Registered on the fade animator that shows the
                                                    // last stage. It is given the earlier stages, the
                                                    // gif, the answer and the letter slots.
                                                    va.addListener(new GameEndListener(
                                                                    HangmanPagerAdapter.this,
                                                                    imgHangman_1,
                                                                    imgHangman_2,
                                                                    imgHangman_3,
                                                                    imgHangman_4,
                                                                    hangmanGif,
                                                                    imgHangman_5,
                                                                    answer,
                                                                    letterViews
                                                            )
                                                    );


                                                    // Resets the timer to 15 seconds and empty progress,
                                                    // shows the word card, and schedules FlipCardTask
                                                    // 500 ms later, while the card slides in over 800
                                                    // ms.
                                                    HangmanGameActivity.secondsLeft = 15;
                                                    HangmanGameActivity.timerProgress = 0;
                                                    HangmanGameActivity.gameOver = true;
                                                    HangmanGameActivity.cardVisible = true;
                                                    HangmanGameActivity.wordCard.setVisibility(View.VISIBLE);
                                                    HangmanGameActivity.wordCard.setFlipDuration(400);
                                                    new Handler().postDelayed(new FlipCardTask(), 500);

                                                    YoYo.with(Techniques.SlideInUp)
                                                            .delay(0)
                                                            .duration(800)
                                                            .playOn(HangmanGameActivity.wordCard);

                                                    va.start();

                                                    // The failure sound starts 1000 ms later, after the
                                                    // fade animation's 1000 ms duration.
                                                    playSound(1.0f, R.raw.test_failed, 1000);

                                                    if(BaseActivity.userRole == 0 || BaseActivity.userRole == Category.WORD)
                                                    { HangmanGameActivity.skipLayout.setVisibility(View.VISIBLE); }
                                                }
                                                    break;

                                            }
                                        }
                                    }
                                    else
                                    {
                                        // A correct key resets the timer and adds the current
                                        // stage to the score. For example, stage 3 raises a score
                                        // of 20 to 23.
                                        HangmanGameActivity.secondsLeft = 15;
                                        HangmanGameActivity.timerProgress = 0;
                                        HangmanGameActivity.score += HangmanGameActivity.stage;
                                        HangmanGameActivity.scoreText.setText("Score: " + HangmanGameActivity.score);
                                        HangmanGameActivity.letterCounter.setText(HangmanGameActivity.secondsLeft + "");
                                        HangmanGameActivity.timerSeekBar.setProgress(HangmanGameActivity.timerProgress);
                                    }

                                    // The word is complete once the filled-slot count equals
                                    // HangmanGameActivity.wordLength, which this class only reads.
                                    if(HangmanGameActivity.spaceCount == HangmanGameActivity.wordLength)
                                    {
                                        HangmanGameActivity.wordRevealed = true;
                                        cardWordImage.setVisibility(View.GONE);

                                        playSound(1.2f, R.raw.test_success, 1000);

                                        if(BaseActivity.userRole == 0 || BaseActivity.userRole == Category.WORD)
                                        { HangmanGameActivity.skipLayout.setVisibility(View.VISIBLE); }

                                        HangmanGameActivity.gameOver = true;

                                        // On completion, hintPenalty is added to the score as it
                                        // stands.
                                        HangmanGameActivity.score += HangmanGameActivity.hintPenalty;
                                        HangmanGameActivity.scoreText.setText("Score: " + HangmanGameActivity.score);

                                        // Recorded under this page's position so the activity can
                                        // tell which words were solved.
                                        HangmanGameActivity.answers.put(position, HangmanGameActivity.AnswerState.Correct);

                                        if(!item.getImage().equals("no-image.jpg") && item.getImage() != null && !item.getImage().equals("") && !item.getImage().equals("Null")
                                                && item.getImage().lastIndexOf(".jpg") > 0)
                                        {
                                            // the word has an image, so show it
                                            BaseActivity.fadeIn(cardWordImage, 1200, 1000);
                                        }
                                        else
                                        {
                                            // When this page's flag is set, the meaning text
                                            // switches to the stripped full text before it fades
                                            // in.
                                            if((boolean)revealed.get(position))
                                            {
                                                CharSequence strEnglish = G.stripHtml(item.getFullText(), false);
                                                txtEnglishMeaning.setText(strEnglish);
                                            }

                                            BaseActivity.fadeIn(txtEnglishMeaning, 1200, 1000);
                                        }

                                        // hide the earlier hangman stages and play the effect on the current one
                                        switch(HangmanGameActivity.hintCount)
                                        {
                                            // hintCount can only be 0 to 4 here, because the fifth
                                            // wrong guess sets wordRevealed and blocks any further
                                            // press.
                                            case 0:
                                            {
                                                ov.explode(imgHangman_0);
                                            }
                                                break;
                                            case 1:
                                            {
                                                imgHangman_0.setVisibility(View.GONE);
                                                ov.explode(imgHangman_1);
                                            }
                                                break;
                                            case 2:
                                            {
                                                imgHangman_0.setVisibility(View.GONE);
                                                imgHangman_1.setVisibility(View.GONE);
                                                ov.explode(imgHangman_2);
                                            }
                                                break;
                                            case 3:
                                            {
                                                imgHangman_0.setVisibility(View.GONE);
                                                imgHangman_1.setVisibility(View.GONE);
                                                imgHangman_2.setVisibility(View.GONE);
                                                ov.explode(imgHangman_3);
                                            }
                                                break;
                                            case 4:
                                            {
                                                imgHangman_0.setVisibility(View.GONE);
                                                imgHangman_1.setVisibility(View.GONE);
                                                imgHangman_2.setVisibility(View.GONE);
                                                imgHangman_3.setVisibility(View.GONE);
                                                ov.explode(imgHangman_4);
                                            }
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        // The view is added at index 0, and the same object is returned so that isViewFromObject
        // and destroyItem can match it.
        container.addView(viewItem,0);

        return viewItem;
    }

    /**
     * Lists every start index of needle in haystack. Each search resumes one character after the
     * last hit, so overlapping hits count: "aaa" with "aa" gives [0, 1]. No match gives an empty
     * list.
     */
    public ArrayList findAllIndices(String haystack, String needle)
    {
        ArrayList indices = new ArrayList();
        int index = haystack.indexOf(needle);
        while (index >= 0)
        {
            indices.add(index);
            index = haystack.indexOf(needle, index+1);
        }
        return indices;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the SoundEffectRunnable runs on that
     * thread after millis; with 0 it runs on the next pass of the message loop.
     */
    public void playSound(final float volume, final int soundResourceId, int millis)
    {
        /* plays the sound after the given delay */

        new Handler().postDelayed(new SoundEffectRunnable(this, soundResourceId, volume), millis);
    }

}
