/*
 * Supplies ViewPager pages for a spelling game, one per Word in items. instantiateItem builds a
 * hint from the word's meaning and its HTML full text, shows the word image when one exists, and
 * lays out one empty letter slot per character of the normalized answer. It registers that slot
 * list in SpellingBeeGameActivity.letterViews under the page position, so the activity can fill
 * the slots; no input handling happens here.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import model.Word;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public final class SpellingBeePagerAdapter extends PagerAdapter
{
    public ArrayList items;
    public LayoutInflater inflater;
    public AppCompatActivity activity;

    public SpellingBeePagerAdapter(ArrayList items, AppCompatActivity activity)
    {
        // A copy of the caller's list, so later changes to that list do not change the pages.
        this.items = new ArrayList<Word>(items);
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        inflater =
                LayoutInflater.from(activity);

        final Word item = (Word)items.get(position);

        final View viewItem = inflater.inflate(R.layout.spelling_bee_game_item, container, false);

        final ArrayList letterViews = new ArrayList();
        // Normalized the same way as in the hangman pages. For example, "Ice-Cream (n)" becomes
        // "ice cream n".
        final String answer = item.getWord().toLowerCase().trim()
                .replaceAll("[()]", "")
                .replaceAll("-", " ")
                .replaceAll("’", "\\'");

        new ArrayList();

        // hint candidates, the first one is shown
        final ArrayList hintPieces = new ArrayList();

        String hint = item.getMeaning();
        String meaning = item.getFullText();

        final TextView txtHint = viewItem.findViewById(R.id.txt_hint);

        final RelativeLayout rlImgWord = viewItem.findViewById(R.id.relative_wordImg);

        final CardView cardWordImage = viewItem.findViewById(R.id.card_wordImg);

        // Both tests trim and lowercase first, so blank text and "  NULL " count as no hint.
        if (!hint.toLowerCase().trim().equals("") && !hint.trim().toLowerCase().equals("null"))
        {
            CharSequence hintPiece = G.stripHtml(hint, true);

            hintPieces.add(hintPiece);
        }

        if (!meaning.toLowerCase().trim().equals("") && !meaning.trim().toLowerCase().equals("null"))
        {
            meaning = meaning.replaceAll("background-color:#2980b9", "background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("background-color:#3498db", "background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("background-color:#8e44ad", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("background-color:#9b59b6", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
            meaning = meaning.replaceAll("&nbsp;", " ");

            int meaningLength = meaning.length();

            ArrayList allIndicesOpening = findAllIndices(meaning, "<p>");
            ArrayList allIndicesClosing = findAllIndices(meaning, "</p>");

            // Searches for the full restyled purple declaration, which after the replacements
            // above covers both purple shades.
            ArrayList allIndicesHighlighted = findAllIndices(meaning, "background-color:#8e44ad");

            for (int index : (ArrayList<Integer>)allIndicesHighlighted)
            {
                for(int i = 0; i < allIndicesOpening.size(); i++)
                {
                    /* blank out the paragraph that contains
                     * the highlighted word so it is not part of the hint */
                    if(index > (int)allIndicesOpening.get(i) && index < (int)allIndicesClosing.get(i))
                    {
                        int length = (int)allIndicesClosing.get(i) - (int)allIndicesOpening.get(i);

                        String tempString = "";

                        for (int k = 0; k < length; k++)
                        {
                            tempString += "@";
                        }

                        // The @ run keeps the string's positions valid for later matches. The tail
                        // is cut at the original length minus the four characters of "</p>".
                        meaning = meaning.substring(0, (int)allIndicesOpening.get(i)) + tempString + meaning.substring((int)allIndicesClosing.get(i), (meaningLength - 4));
                    }
                }
            }

            meaning = meaning.replaceAll("@", "");
            meaning = meaning.replaceAll("<p>", "");
            meaning = meaning.replaceAll("</p>", "");
            CharSequence hintMeaning = G.stripHtml(meaning.trim(), true);

            hintPieces.add(hintMeaning);
        }

        // There is no shuffle, so the short meaning wins whenever it is present; otherwise the
        // filtered full text is shown.
        if(hintPieces.size() > 0)
        {
            txtHint.setText((CharSequence)hintPieces.get(0));
        }

        final ImageView imgWord = viewItem.findViewById(R.id.img_word);

        if(!"no-image.jpg".equals(item.getImage()) && item.getImage() != null && !item.getImage().equals("") && !item.getImage().equals("Null")
                && item.getImage().lastIndexOf(".jpg") > 0)
        {
            rlImgWord.setVisibility(View.VISIBLE);

            String wordImage = item.getImage().substring(0, item.getImage().lastIndexOf(".jpg"));

            BaseActivity.loadWordImage(activity, wordImage,1, imgWord);
        }
        else
        {
            // Without a usable image the image container is removed and the hint is made visible
            // in its place.
            rlImgWord.setVisibility(View.GONE);

            txtHint.setVisibility(View.VISIBLE);
        }


        final FlowLayout flowWordLayout = viewItem.findViewById(R.id.flowWord);

        // One slot per answer character. Spaces get the space pill, so letterViews index i matches
        // answer.charAt(i).
        for(int i = 0; i < answer.length(); i++)
        {
            final LinearLayout llBoxLetter;

            if(String.valueOf(answer.charAt(i)).equals(" "))
            {
                llBoxLetter = (LinearLayout)inflater.inflate(R.layout.hangman_word_space_letter_pill, null, false);
            }
            else
            {
                llBoxLetter = (LinearLayout)inflater.inflate(R.layout.spelling_bee_word_letter_pill, null, false);
            }

            final TextView txtWordLetter = llBoxLetter.findViewById(R.id.txt_wordLetter);

            letterViews.add(txtWordLetter);

            flowWordLayout.addView(llBoxLetter);
        }

        // Stored under the page position, and replaced whenever this page is created again.
        SpellingBeeGameActivity.letterViews.put(position, letterViews);

        // The view is added at index 0 and returned as the page key that isViewFromObject compares
        // against.
        container.addView(viewItem,0);

        return viewItem;
    }

    /**
     * Lists every start index of needle in haystack, resuming one character after each hit so
     * overlapping hits count: "aaa" with "aa" gives [0, 1].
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
}
