/*
 * Builds one flippable flash-card page for each Word in the shared list and fills the front and
 * back from that Word. instantiateItem opens a Realm transaction, inflates the page, cleans and
 * stores parts of the example, and attaches listeners for notes, flipping, speech and the showcase
 * tour. It also puts a JavaScript bridge in the English-meaning WebView, so a tapped or selected
 * word reaches WordPopupBridge. The bridge looks the word up in Realm and either opens a bottom
 * sheet or shows a toast. Each page is tagged "cardView" plus its position, which is how the flip
 * handler finds the current page's views.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.SelectableTextView;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import app.leitner.callbacks.DialogDismissListener;
import app.leitner.callbacks.SlowSpeakRunnable;
import app.leitner.callbacks.WordCardBottomSheet;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

import model.Word;
import model.WordRepository;

import util.TextToSpeechPlayer;
import util.AppSettings;
import util.HtmlImageGetter;
import util.TextFormatter;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public final class CardPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * Used only for the write transaction in instantiateItem, so it must be open whenever a page
     * is built. The adapter never closes it; the caller owns its lifetime.
     */
    public Realm realm;
    public List<Word> cards;
    /**
     * Inflates pages, hosts dialogs, toasts and the bottom sheet, and supplies string resources.
     * The tour runs only when this is a WordReviewActivity.
     */
    public androidx.appcompat.app.AppCompatActivity activity;
    /**
     * Formed from G.apiUrl plus "/saveUserNotes" when the adapter is created, so a later change to
     * G.apiUrl does not reach it.
     */
    public String saveUserNotesUrl = G.apiUrl + "/saveUserNotes";

    /**
     * The constructor stores the list by reference, so later changes to words show up here through
     * getCount().
     */
    public CardPagerAdapter(List<Word> words, androidx.appcompat.app.AppCompatActivity context, Realm realm) {
        this.cards = words;
        // The player is built only for its side effect; the adapter keeps no reference to it.
        new TextToSpeechPlayer(context);
        this.activity = context;
        this.realm = realm;
    }

    /**
     * Only ever hides a view and never makes one visible again. It treats null, the literal text
     * "null" and "" as empty; a string of spaces still counts as data and leaves the view shown.
     */
    public static void hideIfEmpty(View viewToBeHidden, String data) {
        if (data == null || data.equals("null") || data.equals("")) {
            viewToBeHidden.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This works because instantiateItem returns the page view itself as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Read live from the shared list, so the list's current size decides how many pages exist.
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the view, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every field read and write on word in this method happens between this call and
        // realm.commitTransaction() below. The setExample and setMeaning calls write back into the stored Word, so
        // they must stay inside that span.
        realm.beginTransaction();
        // attachToRoot is false because the page is added by hand with container.addView near the
        // end of this method.
        final View view = LayoutInflater.from(activity).inflate(R.layout.card_view_pager_item, container, false);
        final Word word = cards.get(position);
        final EasyFlipView flipView = (EasyFlipView) view.findViewById(R.id.easyFlip_wordCard);
        final TextView backWordText = (TextView) view.findViewById(R.id.txt_backWord);
        final TextView backPhoneticText = (TextView) view.findViewById(R.id.txt_backPhonetic);
        final WebView backPhoneticWebView = (WebView) view.findViewById(R.id.web_backPhonetic);
        final TextView frontWordText = (TextView) view.findViewById(R.id.txt_frontWord);
        final TextView persianExampleText = (TextView) view.findViewById(R.id.txt_persianExample);
        final WebView frontPhoneticWeb = (WebView) view.findViewById(R.id.web_frontPhonetic);
        final WebView meaningWeb = (WebView) view.findViewById(R.id.web_englishMeaning);
        final TextView farsiMeaningText = (TextView) view.findViewById(R.id.txt_meaning);
        final ImageView wordImage = (ImageView) view.findViewById(R.id.img_frontImage);
        final Button flipButton = (Button) view.findViewById(R.id.btn_flipCard);
        final ImageView backSpeakWord = (ImageView) view.findViewById(R.id.img_backSpeak);
        final ImageView frontSpeakWord = (ImageView) view.findViewById(R.id.img_frontSpeak);
        final ImageView speakButton = (ImageView) view.findViewById(R.id.img_frontSpeakEnglishExample);
        final ImageView englishMeaningSpeaker = (ImageView) view.findViewById(R.id.img_frontSpeakEnglishMeaning);
        final CardView frontImageCard = (CardView) view.findViewById(R.id.card_frontImage);
        final SelectableTextView fullText = (SelectableTextView) view.findViewById(R.id.txt_fullText);
        final SelectableTextView englishMeaningText = (SelectableTextView) view.findViewById(R.id.txt_englishMeaning);
        final ImageView addNote = (ImageView) view.findViewById(R.id.img_addNote);
        final TextView userNote = (TextView) view.findViewById(R.id.txt_userNote);

        // Enabling note feature
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title starts in English and is replaced with the Persian title only when
                // AppSettings.language is "fa".
                AlertDialog.Builder noteDialog = new AlertDialog.Builder(activity);
                String langCode = AppSettings.language;
                noteDialog.setTitle("Insert Note (max 100 characters)");
                if (langCode.equals("fa")) {
                    noteDialog.setTitle("افزودن یادداشت به کارت (حداکثر 100 کاراکتر)");
                }
                LinearLayout linearLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                // These margins are raw pixels: 100 left and right, 60 on top, no bottom margin.
                lp.setMargins(100, 60, 100, 0);
                final EditText noteInput = new EditText(activity);
                noteInput.setText(word.getNote());
                noteInput.setTextSize(14);
                noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                noteInput.requestFocus();

                InputFilter[] filterArray = new InputFilter[1];
                // The 100-character limit matches the dialog title. setFilters below replaces any
                // filters the EditText already had.
                filterArray[0] = new InputFilter.LengthFilter(100);
                noteInput.setFilters(filterArray);

                noteInput.setLayoutParams(lp);
                linearLayout.addView(noteInput);
                noteDialog.setView(linearLayout);

                // The save listener receives the adapter, the input field, this page's Word and
                // this page's note TextView.
                noteDialog.setPositiveButton(activity.getResources().getString(R.string.btn_confirm), new NoteSaveListener(CardPagerAdapter.this, noteInput, word, userNote));
                noteDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), new DialogDismissListener());

                Dialog dDialog = noteDialog.create();
                Window window = dDialog.getWindow();
                // The window is fetched before show() so that the soft keyboard opens as soon as
                // the dialog appears.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dDialog.show();

            }
        });

        // The back face parses the word as HTML, while the front face at frontWordText shows the
        // raw string.
        backWordText.setText(Html.fromHtml(word.getWord()));
        backPhoneticText.setText(word.getPhonetic());
        // The phonetic is wrapped in a centred HTML body for the WebView. The front face repeats
        // the same wrapping.
        String data = "<html><body  align='center'>" + word.getPhonetic() + "</body></html>";
        backPhoneticWebView.loadDataWithBaseURL(null, data, "text/html;", "utf-8", null);
        backPhoneticWebView.setVerticalScrollBarEnabled(false);
        backPhoneticWebView.setHorizontalScrollBarEnabled(false);

        frontWordText.setText(word.getWord());
        String phoneticData = "<html><body  align='center'>" + word.getPhonetic() + "</body></html>";
        frontPhoneticWeb.loadDataWithBaseURL(null, phoneticData, "text/html;", "utf-8", null);
        frontPhoneticWeb.setVerticalScrollBarEnabled(false);
        frontPhoneticWeb.setHorizontalScrollBarEnabled(false);

        G.toPersianDigits(word.getMeaning());
        word.setMeaning(word.getMeaning());
        farsiMeaningText.setText(word.getMeaning());

        meaningWeb.setVerticalScrollBarEnabled(false);
        meaningWeb.setHorizontalScrollBarEnabled(false);


        int span1 = word.getFullText().indexOf("<p>");
        // removing alignment and direction attributes from the example
        word.setExample(word.getExample().replace(" style=\"text-align:right\"", ""));
        // These are literal String.replace calls, not regex. Because the result is saved into the
        // Word, later builds of the same card find nothing left to strip.
        word.setExample(word.getExample().replace(" dir=\"rtl\"", ""));
        word.setExample(word.getExample().replace(" dir=\"ltr\"", ""));
        // persian numbering
        word.setExample(G.toPersianDigits(word.getExample()));
        //trimming <p>..</p> in farsi examples
        if (word.getExample().indexOf("<p>") == 0) {

            String example = word.getExample();

            // Always 0 here, because this branch runs only when the example starts with "<p>".
            // Example: "<p>abc</p>" becomes "abc</p>", the last "</p>" is at index 3, and "abc" is
            // shown.
            int startingP = example.indexOf("<p>");
            String afterStartingP = example.substring(startingP + 3, example.length());
            int lastP = afterStartingP.lastIndexOf("</p>");
            String paragraph = afterStartingP.substring(0, lastP);
            Spanned strEx = Html.fromHtml(paragraph.trim());
            persianExampleText.setText(strEx);
        } else {

            Spanned strEx = Html.fromHtml(word.getExample());
            persianExampleText.setText(strEx);

        }
        // The note is rendered as HTML, so markup stored in it is interpreted.
        userNote.setText(Html.fromHtml(word.getNote()));
        // hiding Note Textview if there is no note
        if (word.getNote().equals("")) {
            // Only an exactly empty note hides the view; text made of spaces stays visible.
            userNote.setVisibility(View.GONE);
        }

        // An image is loaded only for a real ".jpg" name that is not a placeholder. Example:
        // "apple.jpg" has ".jpg" at index 5, so "apple" is passed to loadWordImage. A bare ".jpg"
        // gives index 0 and hides the image card.
        if (word.getImage() != null && !word.getImage().equals("no-image.jpg") && !word.getImage().equals("") && !word.getImage().equals("Null") && word.getImage().lastIndexOf(".jpg") > 0) {
            String photoAddress = word.getImage().substring(0, word.getImage().lastIndexOf(".jpg"));
            BaseActivity.loadWordImage(activity, photoAddress, 1, wordImage);

        } else {
            wordImage.setVisibility(View.GONE);
            frontImageCard.setVisibility(View.GONE);
        }
        LinearLayout separator = (LinearLayout) view.findViewById(R.id.linear_separator);
        final RelativeLayout englishExampleLayout = (RelativeLayout) view.findViewById(R.id.relative_englishExample);
        LinearLayout englishMeaningLayout = (LinearLayout) view.findViewById(R.id.linear_englishMeaning);

        // Persian visibility is applied before the example setting. Either setting can hide
        // persianExampleText, and nothing later in this method shows it again.
        if (!AppSettings.showPersianMeaning) {
            persianExampleText.setVisibility(View.GONE);
            farsiMeaningText.setVisibility(View.GONE);
        }

        if (!AppSettings.showExample) {
            englishExampleLayout.setVisibility(View.GONE);
            persianExampleText.setVisibility(View.GONE);
        }

        if (!AppSettings.showImage) {
            wordImage.setVisibility(View.GONE);
        }

        // The separator is hidden when both meanings are off, or when examples are off, whatever
        // the meaning settings are.
        if (!AppSettings.showEnglishMeaning && !AppSettings.showPersianMeaning) {
            separator.setVisibility(View.GONE);
        } else if (!AppSettings.showExample) {
            separator.setVisibility(View.GONE);
        }


        // An empty or "null" full text hides the whole English example block, including its
        // speaker.
        if (word.getFullText().equals("null") || word.getFullText().equals("")) {
            englishExampleLayout.setVisibility(View.GONE);
        }

        if (word.getExample().equals("null") || word.getExample().equals("")) {
            persianExampleText.setVisibility(View.GONE);
        }


        // Web view of English Meaning
        String originalEnglishMeaning = word.getEnglishMeaning();

        originalEnglishMeaning = originalEnglishMeaning.replaceAll("background-color:#2980b9", "background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
        originalEnglishMeaning = originalEnglishMeaning.replaceAll("background-color:#3498db", "background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
        originalEnglishMeaning = originalEnglishMeaning.replaceAll("background-color:#8e44ad", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
        originalEnglishMeaning = originalEnglishMeaning.replaceAll("background-color:#9b59b6", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block");
        // Turns non-breaking spaces into plain spaces, so the page script's split on ' ' can
        // separate words.
        originalEnglishMeaning = originalEnglishMeaning.replaceAll("&nbsp;", " ");
        String webData = "<webView_container>" + originalEnglishMeaning + "</webView_container>";


        // The script checks the selection every 100 ms. When text is selected and no send is
        // pending, it passes the text to Android.showWordPopUp, then clears the selection 200 ms
        // later and resets the guard. On a tap, getWord1 splits the tapped text node into per-word
        // nodes and returns the word whose box contains the tap. That word is lowercased and
        // stripped of spaces, "&nbsp;", ".", ",", "!" and "?" before it is sent.
        String cssFormatting = "<script>\n" +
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
                "</script>";
        // The script comes after the content, so document.body already exists when the click
        // handler is attached.
        String cssFormatted = webData + cssFormatting;
        meaningWeb.loadDataWithBaseURL(null, cssFormatted, "text/html", "utf-8", null);
        meaningWeb.getSettings().setJavaScriptEnabled(true);
        meaningWeb.setWebChromeClient(new WebChromeClient());
        // The name "Android" must match the object the page script calls.
        meaningWeb.addJavascriptInterface(new WordPopupBridge(), "Android");

        // formatting the full text
        String str = word.getFullText();

        // The same formatted text is shown below and also read aloud by the example speaker.
        final String formatted = TextFormatter.format(str);

        // Adds 10 px of extra line spacing and multiplies line height by 0.5.
        fullText.setLineSpacing(10, (float) 0.5);
        // HtmlImageGetter resolves any <img> tags in the formatted text for this view.
        Spanned strEx = Html.fromHtml(formatted, new HtmlImageGetter(fullText), null);
        fullText.setText(strEx);

        // adding button click listener
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip always happens. The tour below runs only on the review screen.
                flipView.flipTheView();
                // starting the showcase tour when the card is shown in the review page
                if (activity instanceof WordReviewActivity) {
                    int index = WordReviewActivity.currentIndex;
                    ShowcaseConfig config = new ShowcaseConfig();
                    // This 100 ms delay applies to the sequence through setConfig. Each step also
                    // sets its own delay.
                    config.setDelay(100L);
                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(WordReviewActivity.instance);
                    String tag = "cardView" + WordReviewActivity.currentIndex;
                    // The current card is looked up by the tag set at the end of instantiateItem().
                    // If that page has not been instantiated yet, the tour starts with no steps.
                    final View firstCardView = WordReviewActivity.viewPager.findViewWithTag(tag);
                    if (firstCardView != null) {
                        ImageView addNote = (ImageView) firstCardView.findViewById(R.id.img_addNote);
                        LinearLayout bottomSheetLayout = (LinearLayout) firstCardView.findViewById(R.id.linear_englishMeaning);
                        final MaterialShowcaseView.Builder addNoteShowCase = new MaterialShowcaseView.Builder(WordReviewActivity.instance);
                        addNoteShowCase.setTarget(addNote);
                        addNoteShowCase.setContentText(R.string.tour_word_review_add_note);
                        addNoteShowCase.withCircleShape();
                        addNoteShowCase.setDelay(600);
                        addNoteShowCase.setDismissOnTouch(true);
                        // The singleUse keys make the library show each step only once.
                        addNoteShowCase.singleUse("addNoteShowCase");
                        // The highlight padding comes from BaseActivity.insetDp. The bottom-sheet
                        // step uses the same value.
                        int insetValue = BaseActivity.insetDp;
                        addNoteShowCase.setShapePadding(insetValue);
                        addNoteShowCase.renderOverNavigationBar();
                        sequence.addSequenceItem(addNoteShowCase.build());

                        // bottomSheetShowCase
                        final MaterialShowcaseView.Builder bottomSheetShowCaseBuilder = new MaterialShowcaseView.Builder(WordReviewActivity.instance);
                        bottomSheetShowCaseBuilder.setTarget(bottomSheetLayout);
                        bottomSheetShowCaseBuilder.setContentText(R.string.tour_word_review_bottom_sheet);
                        bottomSheetShowCaseBuilder.setDelay(200);
                        bottomSheetShowCaseBuilder.setDismissOnTouch(true);
                        bottomSheetShowCaseBuilder.withRectangleShape();
                        bottomSheetShowCaseBuilder.singleUse("bottomSheetShowCase");
                        int insetValue2 = BaseActivity.insetDp;
                        bottomSheetShowCaseBuilder.setShapePadding(insetValue2);
                        bottomSheetShowCaseBuilder.renderOverNavigationBar();
                        sequence.addSequenceItem(bottomSheetShowCaseBuilder.build());

                    }
                    // showcase config setup
                    sequence.setConfig(config);
                    // The sequence is rebuilt on every flip, so the singleUse keys are what keep
                    // the steps from repeating.
                    sequence.start();

                }
            }
        });
        backSpeakWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word is converted from HTML to plain text before it is spoken. The front
                // speaker does the same.
                String wordText = Html.fromHtml(word.getWord()).toString();
                BaseActivity.postDelayedDefault(wordText);

            }
        });

        frontSpeakWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wordText = Html.fromHtml(word.getWord()).toString();
                BaseActivity.postDelayedDefault(wordText);

            }
        });

        // The example is read slowly after 400 ms. The new Handler is stored in
        // BaseActivity.handler, where other code can reach it.
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (BaseActivity.handler = new Handler()).postDelayed(new SlowSpeakRunnable(fullText, formatted), 400L);
            }
        });

        englishMeaningSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the stored English meaning, not the restyled copy built for the
                // WebView.
                String meaningText = Html.fromHtml(word.getEnglishMeaning()).toString();
                BaseActivity.postDelayedDefault(meaningText);
            }
        });

        // From here on, the Word is only read, so the hide checks below run outside the
        // transaction.
        realm.commitTransaction();

        // Hide views if data is empty / null
        hideIfEmpty(backPhoneticWebView, word.getPhonetic());
        // The example check sees the cleaned example saved above. The example speaker is hidden on
        // the same condition as the full text.
        hideIfEmpty(meaningWeb, word.getEnglishMeaning());
        hideIfEmpty(englishMeaningSpeaker, word.getEnglishMeaning());
        hideIfEmpty(farsiMeaningText, word.getMeaning());
        hideIfEmpty(fullText, word.getFullText());
        hideIfEmpty(speakButton, word.getFullText());
        hideIfEmpty(persianExampleText, word.getExample());
        hideIfEmpty(frontPhoneticWeb, word.getPhonetic());


        // The page is inserted at index 0 and then tagged. The tag is what the flip listener's
        // findViewWithTag looks for.
        container.addView(view, 0);
        view.setTag("cardView" + position);
        return view;

    }

    /**
     * Called from page JavaScript through addJavascriptInterface, which runs it on a WebView
     * thread, not the UI thread. It stores the id of the matched word in
     * WordRepository.selectedWordId. Zero means no match.
     */
    public final class WordPopupBridge {
        @JavascriptInterface
        public void showWordPopUp(String x) {
            // Reset first, so any path that finds nothing leaves 0 and reports no match.
            WordRepository.selectedWordId = 0;
            // Example: "Run2:" becomes "run2:", then "run:", then "run". Commas are not removed at
            // this step.
            String formatted = x.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");

            // Uses a separate Realm instance because this runs on a WebView thread. The finally
            // block closes it on every path.
            Realm realm = Realm.getDefaultInstance();
            try {
                RealmQuery<Word> query = realm.where(Word.class);
                // The match is exact and case-sensitive. The input is already lowercased, so a
                // stored word containing capitals never matches.
                query.equalTo("word", formatted, Case.SENSITIVE);
                Word matchingWord = query.findFirst();

                if (matchingWord != null) {
                    WordRepository.selectedWordId = matchingWord.getId();
                } else if (!formatted.contains("ies")) {
                    for (int i = 0; i < BaseActivity.wordSuffixes.length; i++) {
                        boolean contains = formatted.contains(BaseActivity.wordSuffixes[i]);
                        if (contains) {
                            String stem = formatted.substring(0, formatted.length() - BaseActivity.wordSuffixes[i].length());
                            RealmQuery<Word> query2 = realm.where(Word.class);
                            query2.equalTo("word", stem, Case.SENSITIVE);
                            Word match = query2.findFirst();
                            if (match != null) {
                                WordRepository.selectedWordId = match.getId();
                                break;
                            }
                        }
                    }
                } else {
                    // Replaces the last three characters with "y". Example: "cities" becomes "cit"
                    // plus "y", giving "city". If nothing matches, getId on null throws, and the
                    // catch below shows the no-match toast.
                    formatted = formatted.substring(0, formatted.length() - 3) + "y";
                    RealmQuery<Word> query2 = realm.where(Word.class);
                    query2.equalTo("word", formatted, Case.SENSITIVE);
                    Word match = query2.findFirst();
                    WordRepository.selectedWordId = match.getId();
                }
                // Only an id above zero counts as a match.
                if (WordRepository.selectedWordId > 0) {
                    WordCardBottomSheet addToBag = new WordCardBottomSheet();
                    // The sheet is shown through the activity's support fragment manager with the
                    // tag "addToCartBottomSheet".
                    addToBag.show(activity.getSupportFragmentManager(), "addToCartBottomSheet");
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any failure during the lookup is reported the same way as no match.
                Toast.makeText(activity, activity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();

            } finally {
                realm.close();
            }


        }
    }

}
