/*
 * Builds one ViewPager page per Word for the pronunciation test and turns taps or text selections
 * inside each page into dictionary lookups. Each page shows the word in a WebView whose injected
 * script reports a tapped or selected word to the WordLookupBridge registered as "Android". The
 * bridge cleans the text, looks it up in Realm, tries shortened forms, and either opens a
 * WordCardBottomSheet or shows a no-match toast. The result reaches the sheet through the static
 * WordRepository.selectedWordId. A speaker icon on each page hands the plain word to
 * BaseActivity.postDelayedDefault.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

import app.leitner.callbacks.WordCardBottomSheet;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;

import model.Word;
import model.WordRepository;

public final class PronunciationPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Receives words from the page script; its one method is the only entry point the script
     * calls, and it uses the adapter's activity for toasts and the fragment manager.
     */
    public final class WordLookupBridge {

        public WordLookupBridge() {
        }

        // Runs when JS calls Android.showWordPopUp(text)
        @JavascriptInterface
        public void showWordPopUp(String s) {
            // Cleared first so a failed lookup never leaves the previous word's id in place for
            // the check at the end.
            WordRepository.selectedWordId = 0;
            // Lowercases, then drops digits and the marks : ; . ? !, so a selection like
            // "Studies2." becomes "studies"; the case-sensitive queries below therefore match only
            // words stored in lowercase.
            String selectedPhrase = s.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            // A Realm instance is opened per call and closed in the finally block on every path,
            // including the early return and the catch.
            Realm realmDb = Realm.getDefaultInstance();
            try {
                RealmQuery realmQuery = realmDb.where(Word.class);
                realmQuery.equalTo("word", selectedPhrase, Case.SENSITIVE);
                Word word = (Word) realmQuery.findFirst();
                if(word != null) {
                    WordRepository.selectedWordId = word.getId();
                } else {
                    // Phrases containing "ies" take the y-ending rule below; all others try each
                    // entry of BaseActivity.wordSuffixes in order.
                    if (!selectedPhrase.contains("ies")) {
                        for (int i = 0; i < BaseActivity.wordSuffixes.length; i++) {
                            // The suffix may occur anywhere in the phrase, but the cut always
                            // removes that many characters from the end; the first shortened form
                            // found in Realm wins and ends the loop.
                            if (selectedPhrase.contains(BaseActivity.wordSuffixes[i])) {
                                String shortedWord = selectedPhrase.substring(0, (selectedPhrase.length() - BaseActivity.wordSuffixes[i].length()));
                                realmQuery = realmDb.where(Word.class);
                                realmQuery.equalTo("word", shortedWord, Case.SENSITIVE);
                                word = (Word) realmQuery.findFirst();
                                if(word != null) {
                                    WordRepository.selectedWordId = word.getId();
                                    break;
                                }
                            }
                        }
                    }else {
                        // Replaces the last three characters with "y", so "studies" becomes
                        // "study". If no such word exists, findFirst gives null, the getId call
                        // throws, and the catch shows the same no-match toast.
                        String shortedWord = selectedPhrase.substring(0,(selectedPhrase.length()-3))+"y";
                        realmQuery = realmDb.where(Word.class);
                        realmQuery.equalTo("word", shortedWord, Case.SENSITIVE);
                        WordRepository.selectedWordId = ((Word) realmQuery.findFirst()).getId();
                    }
                }
                // Ids above 0 count as a match; 0 is the value cleared at the start.
                if (WordRepository.selectedWordId > 0) {
                    WordCardBottomSheet addToCartBottomSheet = new WordCardBottomSheet();
                    addToCartBottomSheet.show(PronunciationPagerAdapter.this.activity.getSupportFragmentManager(), "addToCartBottomSheet");
                } else {
                    Toast.makeText(PronunciationPagerAdapter.this.activity, PronunciationPagerAdapter.this.activity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }
                return;
            }catch (Exception e) {
                Toast.makeText(PronunciationPagerAdapter.this.activity, PronunciationPagerAdapter.this.activity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } finally {
                realmDb.close();
            }
        }
    }

    public ArrayList items;
    public AppCompatActivity activity;
    public LayoutInflater inflater;

    public PronunciationPagerAdapter(ArrayList words, AppCompatActivity activity) {
        // The list is copied, so later changes to the caller's list do not change the page count
        // or content.
        items = new ArrayList(words);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) { return view.equals(object); }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, final int position) {
        inflater = LayoutInflater.from(activity);
        final Word word = (Word) items.get(position);
        View view = inflater.inflate(R.layout.pronunciation_test_item, viewGroup, false);
        ((ImageView) view.findViewById(R.id.img_speak)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The spoken text is the word with HTML removed, not the lowercased form shown in
                // the page.
                BaseActivity.postDelayedDefault(G.stripHtml(word.getWord(), false));
            }
        });
        WebView webView = (WebView) view.findViewById(R.id.web_phrase);
        // Position tags on the WebView and the last-pronounced text let other code find this
        // page's views by position.
        webView.setTag("web_phrase_"+position);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        ((TextView) view.findViewById(R.id.txt_word)).setText(word.getMeaning());
        ((TextView) view.findViewById(R.id.txt_lastPronounced)).setTag("txt_lastPronounced_"+position);

        // The displayed phrase is lowercased, stripped of HTML and passed through G.toSpanWords
        // before being set in blue 18px text; &nbsp; in that body becomes a plain space.
        String strippedText = G.stripHtml(word.getWord().toLowerCase(), false);
        strippedText = G.toSpanWords(strippedText);
        int startIndex = PronunciationTestActivity.START_INDEX;
        // The script polls the selection every 100 ms and reports a new selection once, clearing
        // it after 200 ms so the same text is not sent on each poll. A tap runs getWord1, which
        // finds the text node under the pointer and splits it into one node per word, measuring
        // each until the tapped word is found; the click handler then removes &nbsp;, whitespace
        // and . , ! ? before calling the bridge.
        webView.loadDataWithBaseURL(null, "<webView_container>" + ("<body style='color:#0000ff;font-size:" + 18 + "px;'>" +
                        strippedText + "</body>").replaceAll("&nbsp;", " ") +
                        "</webView_container>" + "<script>\n" +
                        "    var text='';\n" +
                        "    setInterval(function(){\n" +
                        "        if(window.getSelection().toString() && text==''){\n" +
                        "            text=window.getSelection().toString();console.log(text);\n" +
                        "            Android.showWordPopUp(text);\n" +
                        "                setTimeout(function(){\n" +
                        "                    window.getSelection().removeAllRanges();\n" +
                        "                    text = '';\n" +
                        "                }, 200);\n" +
                        "            }\n" +
                        "        }, 100);\n" +
                        "function getWord1(e) {\n" +
                        "  var target = e.explicitOriginalTarget || e.target;\n" +
                        "  var rect;  var i;  var range = document.createRange();\n" +
                        "  if (target.nodeType !== 3) {\n" +
                        "    var children = target.childNodes;\n" +
                        "    i = 0;\n" +
                        "    while (i < children.length) {\n" +
                        "      range.selectNode(children[i]);\n" +
                        "      rect = range.getBoundingClientRect();\n" +
                        "      if (rect.left <= e.clientX && rect.right >= e.clientX &&\n" +
                        "        rect.top <= e.clientY && rect.bottom >= e.clientY) {\n" +
                        "        target = children[i];\n" +
                        "        break;\n" +
                        "      }\n" +
                        "      i++;\n" +
                        "    }\n" +
                        "  }  if (target.nodeType !== 3) {\n" +
                        "    return '';\n" +
                        "  }  var words = target.nodeValue.split(' ');\n" +
                        "  var textNode;  var newText;\n" +
                        "  var i = 0;  while (i < words.length) {\n" +
                        "    textNode = document.createTextNode((i ? ' ' : '') + words[i]);\n" +
                        "    newText = words.slice(i + 1);\n" +
                        "    target.nodeValue = newText.length ? (' ' + newText.join(' ')) : '';\n" +
                        "    target.parentNode.insertBefore(textNode, target);\n" +
                        "    range.selectNode(textNode);\n" +
                        "    rect = range.getBoundingClientRect();\n" +
                        "    if (rect.left <= e.clientX && rect.right >= e.clientX && rect.top <= e.clientY && rect.bottom >= e.clientY) {\n" +
                        "      return words[i];\n" +
                        "    }\n" +
                        "    i++;\n" +
                        "  };   }\n" +
                        "document.body.onclick = function(e){\n" +
                        "  var word = getWord1(e).toLowerCase();  word = word.replace(/&nbsp;/g,\"\");\n" +
                        "  word = word.replace(/\\s+/g,\"\");\n" +
                        "  word = word.replace(/\\./g, \"\");\n" +
                        "  word = word.replace(/\\,/g, \"\");\n" +
                        "  word = word.replace(/\\!/g, \"\");\n" +
                        "  word = word.replace(/\\?/g, \"\");\n" +
                        "  Android.showWordPopUp(word);\n" +
                        "  };\n" +
                        "</script>",
            "text/html",
            "utf-8",
            null);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for both the polling script and the bridge calls.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The name "Android" must match the object the page script calls.
        webView.addJavascriptInterface(new WordLookupBridge(), "Android");
        // Color 0 is fully transparent, letting the page background show through.
        webView.setBackgroundColor(0);
        webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);
        viewGroup.addView(view, 0);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) { viewGroup.removeView((View) object); }

}
