/*
 * Runs a pronunciation test: words from the repository (except those whose text is "null") are
 * shuffled and shown one per pager page, and the user speaks each phrase to the platform speech
 * recognizer. For each page, setupExtraViews builds a lowercased list of the phrase's words still
 * to be said and a span-wrapped HTML copy of the phrase, both keyed by the shuffled position that
 * the pager also uses. Each recognition result removes the matched words from that list, colors
 * them in the HTML and reloads the page's WebView; once the list is empty the page counts as
 * correct and the test advances. close turns the per-page results into pie chart data before
 * opening the chart screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import model.Word;
import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import app.leitner.callbacks.AdvanceTestRunnable;
import app.leitner.callbacks.DialogCancelListener;
import app.leitner.callbacks.FinishPronunciationListener;

import util.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.data.PieEntry;

import app.adapter.PronunciationPagerAdapter;

/**
 * Tapping the pronounce area opens a bottom dialog and starts listening, and the
 * RecognitionListener callbacks drive the dialog, the microphone visuals and the scoring for the
 * page at currentPosition.
 */
public class PronunciationTestActivity extends BaseActivity {
    public SparkButton micButton;
    public AlertDialog pronounceDialog;
    public LinearLayout sparkBackground, micBackground;
    public ImageView microphoneIcon;
    public SpeechRecognizer speechRecognizer = null;
    public ProgressBar completedProgress;
    public TextView continueText;
    public ArrayList<Word> words = new ArrayList<>();
    public PronunciationPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TextView completedWordsText;
    /**
     * Maps each page position to the phrase HTML in which every word sits in its own span; the
     * spans of matched words get a color and the map keeps that, so coloring lasts across
     * attempts.
     */
    public HashMap<Integer, String> phraseHtml = new HashMap<>();
    public static final int START_INDEX = 0;
    /**
     * Kept equal to the selected pager page, so every recognition result is scored against the
     * page the user is looking at.
     */
    public int currentPosition = START_INDEX;
    public ImageView noWifiImage;
    public boolean isOnLastPage = false;
    public int correctCount = 0, incompleteCount = 0;
    /**
     * Page position to the words that still have to be spoken; a page is complete when its list is
     * empty.
     */
    public HashMap<Integer, List<String>> remainingWords = new HashMap<>();
    /**
     * Set before an advance is posted so that the skip button and a completed page can't queue a
     * second advance while one is pending.
     */
    public boolean isAdvancing = false;
    /**
     * Page position to true once every word was spoken, or false after an attempt that left words
     * remaining; pages never attempted have no entry and are left out of the chart.
     */
    public HashMap<Integer, Boolean> results = new HashMap<>();

    /**
     * Clears the flag that blocks the pronounce tap and hides the no-network icon.
     */
    @Override
    public final void setOnline() {
        isOnline = true;
        noWifiImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the flag that makes the pronounce tap only show a toast, and shows the no-network icon.
     */
    @Override
    public final void setOffline() {
        isOnline = false;
        noWifiImage.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setupExtraViews() {
        // The three collections are rebuilt here, so positions always index the freshly shuffled
        // list.
        words = new ArrayList<>();
        remainingWords = new HashMap<>();
        phraseHtml = new HashMap<>();
        for (Word word : WordRepository.allWords) {
            if (!word.getWord().equals("null"))
                words.add(word);
        }
        // finish() does not return early, so an empty list still runs through the loop below,
        // which then does nothing.
        if (words.size() == 0)
            finish();
        // Shuffling before the maps are filled makes each map key equal the word's index in this
        // list, which is also its pager position because the adapter is given this list.
        Collections.shuffle(words);
        int wordCounter = 0;
        for (Word word : words) {
            String phrase = word.getWord();
            List<String> wordList = new ArrayList<>();
            // Tokens come from the cleaned plain text split on single spaces; lowercasing them
            // lets them compare against the lowercased recognizer words.
            String[] earlyResult = G.toCleanText(G.stripHtml(phrase, false)).split(" ");
            for (String s : earlyResult) {
                wordList.add(s);
            }
            List<String> lowercased = new ArrayList<>();
            for (String s : wordList) {
                lowercased.add(s.toLowerCase());
            }
            remainingWords.put(wordCounter, lowercased);
            // The HTML is made from the lowercased text, so its spans hold the same lowercase
            // words that onResults looks up as literal "<span>word</span>" strings.
            String html = G.toSpanWords(G.stripHtml(word.getWord().toLowerCase(), false));
            phraseHtml.put(wordCounter, html);
            wordCounter++;
        }
    }

    /**
     * Bound as a click handler through its View parameter; it releases the recognizer and either
     * shows the results chart or just closes the test.
     */
    public void close(View v) {
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        // Tallies the attempted pages; for example results {0:true, 1:false, 2:true} give
        // correctCount 2 and incompleteCount 1, so the chart gets two slices.
        if (results.size() > 0) {
            for (Map.Entry<Integer, Boolean> entry : results.entrySet()) {
                if (entry.getValue()) {
                    correctCount++;
                } else {
                    incompleteCount++;
                }
            }
            if (correctCount > 0 || incompleteCount > 0) {
                // Only nonzero counts get a slice, and each entry is added together with its
                // color, so entries and colors stay in the same order.
                pieEntries.clear();
                pieColors.clear();
                if (correctCount > 0) {
                    pieEntries.add(new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
                    pieColors.add(ColorTemplate.rgb("#2AF598"));
                }
                if (incompleteCount > 0) {
                    pieEntries.add(new PieEntry(incompleteCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_incomplete)));
                    pieColors.add(ColorTemplate.rgb("#FE2493"));
                }
                pieLabel = "";
                pieCenterText = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
                // The chart screen reads the pie fields filled above, so they must be set before
                // it starts.
                startActivity(new Intent(this, PieChartActivity.class));
                finish();
            }
        } else
            finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_test);
        toolbarLayout.setVisibility(View.GONE);
        noWifiImage = findViewById(R.id.img_noWifi);
        completedProgress = findViewById(R.id.progress_completedWords);
        // Uses words.size(), so the word list must already be filled when this line runs;
        // otherwise the progress bar and the counter show a total of zero.
        completedProgress.setMax(words.size());
        continueText = findViewById(R.id.txt_continue);
        completedWordsText = findViewById(R.id.txt_completedWords);
        completedWordsText.setText(new StringBuilder().append("1/").append(words.size()).toString());
        LinearLayout skipButton = findViewById(R.id.linear_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The runnable is posted with no delay because skipping needs no pause to show the
                // colored words, unlike the 1000 ms wait after a completed page.
                if (!isAdvancing) {
                    isAdvancing = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new AdvanceTestRunnable(PronunciationTestActivity.this), 0);
                }
            }
        });
        micButton = findViewById(R.id.sparkButton_microphone);
        // The spark button is only an animated display; taps are taken by the surrounding
        // pronounce layout below.
        micButton.setClickable(false);
        micButton.setEnabled(false);
        micButton.setAnimationSpeed(2);
        sparkBackground = findViewById(R.id.linear_sparkBackground);
        micBackground = findViewById(R.id.linear_micBackground);
        microphoneIcon = findViewById(R.id.img_microphone);
        RelativeLayout relative_pronounce = findViewById(R.id.relative_pronounce);
        relative_pronounce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only the toast is shown; the two checks below both need isOnline, so
                // nothing else runs.
                if (!isOnline)
                    Toast.makeText(getApplicationContext(), getLocalizedString(G.appContext, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
                if (!isSpeechRecognitionAvailable)
                    if (isOnline)
                        showDownloadAppDialog();
                if (isSpeechRecognitionAvailable)
                    if (isOnline) {
                        micButton.setChecked(false);
                        micButton.playAnimation();
                        sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                        micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                        // The permission request does not block, and listening starts right after
                        // it in the same tap.
                        requestRecordAudioPermission();
                        micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                        // The new dialog is also the shared alertDialog, which the finish button closes.
                        pronounceDialog = alertDialog = new AlertDialog.Builder(PronunciationTestActivity.this).create();
                        ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_pronounce, null, false);
                        alertDialog.setView(dialogView);
                        // The dialog sits at the bottom with a light dim so the phrase above it
                        // stays readable while the user speaks.
                        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                        alertDialog.getWindow().setDimAmount(0.3f);
                        Button finishPronunciationButton = dialogView.findViewById(R.id.btn_finishPronunciation);
                        finishPronunciationButton.setOnClickListener(new FinishPronunciationListener(PronunciationTestActivity.this));
                        alertDialog.show();
                        // The cancel listener is attached after show(); both dialog listeners get
                        // this activity to act on.
                        alertDialog.setOnCancelListener(new DialogCancelListener(PronunciationTestActivity.this));
                        speechRecognizer.startListening(recognizerIntent);
                        speechRecognizer.setRecognitionListener(new RecognitionListener() {
                            @Override
                            public void onReadyForSpeech(Bundle bundle) {

                            }

                            @Override
                            public void onBeginningOfSpeech() {

                            }

                            @Override
                            public void onRmsChanged(float v) {

                            }

                            @Override
                            public void onBufferReceived(byte[] bytes) {

                            }

                            @Override
                            public void onEndOfSpeech() {
                                // The dialog can already be gone when speech ends, for example
                                // after the finish button or a cancel closed it, hence the check.
                                if (pronounceDialog.isShowing()) {
                                    pronounceDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(int i) {
                                // Any recognizer error switches the microphone to the deaf image
                                // and red backgrounds; a later empty result or a new tap brings
                                // back green and blue.
                                micButton.setActiveImage(R.drawable.ic_deaf_white);
                                micButton.setChecked(true);
                                micButton.playAnimation();
                                sparkBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                                micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                            }

                            @Override
                            public void onResults(Bundle bundle) {
                                // Marked false first, so an attempt that does not clear every word
                                // is recorded as incomplete; it only becomes true below when the
                                // list empties.
                                results.put(currentPosition, false);
                                ArrayList<String> foundWords = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                                ArrayList<String> correctWords = new ArrayList<>();
                                // Each hypothesis is split into words, and the variants are added
                                // so a close-sounding result still matches: "cats" adds "cat's",
                                // "your" adds "you're", and "he's" and "his" each add the other.
                                // The variant checks test the word as the recognizer returned it,
                                // before lowercasing.
                                for (String phrase : foundWords) {
                                    for (String s : phrase.split(" ")) {
                                        correctWords.add(s.toLowerCase());
                                        if (s.endsWith("s") && !s.endsWith("'s"))
                                            correctWords.add(s.substring(0, s.length() - 1) + "'s");
                                        if (s.equals("your"))
                                            correctWords.add("you're");
                                        if (s.equals("he's"))
                                            correctWords.add("his");
                                        if (s.equals("his"))
                                            correctWords.add("he's");
                                    }
                                }
                                if (correctWords.size() > 0) {
                                    List<String> thisPageRemainingWords = remainingWords.get(currentPosition);
                                    try {
                                        // The page views are found by tags that carry the
                                        // position; a missing view is skipped and any exception
                                        // here is ignored so scoring still goes on.
                                        TextView lastWordsBox = viewPager.findViewWithTag("txt_lastPronounced_" + currentPosition);
                                        if (lastWordsBox != null)
                                            lastWordsBox.setText((correctWords.toString().substring(1, correctWords.toString().length() - 1)));
                                    } catch (Exception e) {
                                    }
                                    // Each recognized word removes one occurrence; for the phrase
                                    // "the cat and the dog", saying "the" once leaves one "the"
                                    // still to be said, and both must be said to empty the list.
                                    for (String correctWord : correctWords) {
                                        if (thisPageRemainingWords.contains(correctWord))
                                            thisPageRemainingWords.remove(correctWord);
                                        String currentHtml = phraseHtml.get(currentPosition);
                                        String newHtml;
                                        // recognized words are matched and inserted literally
                                        currentHtml = currentHtml.replaceFirst(Pattern.quote("<span>" + correctWord + "</span>"), Matcher.quoteReplacement("<span style='color:#2AF598;'>" + correctWord + "</span>"));
                                        phraseHtml.put(currentPosition, currentHtml);
                                        // The WebView is reloaded once for each recognized word so
                                        // it always shows the latest phrase HTML.
                                        WebView phraseWebView = viewPager.findViewWithTag("web_phrase_" + currentPosition);
                                        if (phraseWebView != null) {
                                            newHtml = "<body style='color:#0000ff;font-size:18px;'>" + currentHtml + "</body>";
                                            // The body sets blue text at 18px, and &nbsp; entities
                                            // become plain spaces before loading.
                                            newHtml = newHtml.replaceAll("&nbsp;", " ");
                                            // The script checks the selection every 100 ms and
                                            // sends any newly selected text to
                                            // Android.showWordPopUp, clearing it after 200 ms. A
                                            // click finds the word under the pointer by splitting
                                            // the text node into single-word nodes and testing
                                            // their bounding rectangles, then strips whitespace
                                            // and . , ! ? and sends the lowercased word to the
                                            // same bridge.
                                            phraseWebView.loadDataWithBaseURL(null, "<webView_container>" + newHtml + "</webView_container><script>\n" +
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
                                                    "    if (rect.left <= e.clientX && rect.right >= e.clientX &&" +
                                                    " rect.top <= e.clientY && rect.bottom >= e.clientY) {\n" +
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
                                                    "</script>", "text/html", "utf-8", null);
                                            phraseWebView.getSettings().setJavaScriptEnabled(true);
                                            phraseWebView.setWebChromeClient(new WebChromeClient());
                                            // Registered under the name "Android", which is the
                                            // object the injected script calls; JavaScript is
                                            // turned on for the same view.
                                            phraseWebView.addJavascriptInterface(PronunciationTestActivity.this.new WordPopupBridge(), "Android");
                                        }
                                    }
                                    // An empty list means every word was said; the page is marked
                                    // correct and the advance waits one second so the user sees
                                    // the last word turn green.
                                    if (thisPageRemainingWords.size() == 0) {
                                        results.put(currentPosition, true);
                                        if (!isAdvancing) {
                                            isAdvancing = true;
                                            Handler handler = new Handler();
                                            handler.postDelayed(new AdvanceTestRunnable(PronunciationTestActivity.this), 1000);
                                        }
                                    }
                                } else {
                                    // No usable words came back, so the microphone returns to its
                                    // ready green and blue look without touching the score.
                                    micButton.setChecked(false);
                                    micButton.playAnimation();
                                    sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                                }
                            }

                            @Override
                            public void onPartialResults(Bundle bundle) {

                            }

                            @Override
                            public void onEvent(int i, Bundle bundle) {

                            }
                        });
                    }
            }
        });
        pagerAdapter = new PronunciationPagerAdapter(words, PronunciationTestActivity.this);
        viewPager = findViewById(R.id.viewPager_pronounciation_test);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Progress and the counter are 1-based, so page index 4 of 10 shows "5/10".
                completedProgress.setProgress(i + 1);
                completedWordsText.setText(new StringBuilder().append(i + 1).append("/").append(words.size()).toString());
                // On the last page the continue label changes to the end-test text and
                // isOnLastPage is set; going back to an earlier page does not clear it.
                if (viewPager.getAdapter().getCount() - 1 == i) {
                    isOnLastPage = true;
                    continueText.setText(getLocalizedString(G.appContext, R.string.btn_end_test));
                }
                // Updated last, after the progress views, so later recognition results are stored
                // under this page.
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        checkSpeechRecognition();
        // A new recognizer and intent are made on each resume, using the language from the app
        // settings; the one made before is released first, and onDestroy releases the last one.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The web-search language model is used with the language from the app settings, and this
        // intent is the one the pronounce tap passes to startListening.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppSettings.language);
        // The icon shows whether recognition can be used after the check at the start of onResume.
        if (!isSpeechRecognitionAvailable)
            microphoneIcon.setImageResource(R.drawable.ic_microphone_disabled);
        else
            microphoneIcon.setImageResource(R.drawable.ic_microphone);
    }

    @Override
    public final void onDestroy() {
        // Releases the recognizer created in onResume so it does not outlive the activity.
        super.onDestroy();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
    }
}
