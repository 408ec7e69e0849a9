/*
 * Bottom-sheet card for one stored word: it loads the Word row for WordRepository.selectedWordId,
 * shows its Leitner state, meaning and phonetic, and wires icons that open the review screen,
 * repeat the word through BaseActivity, or add it to Leitner at level 0. A word with no plain
 * meaning gets its English meaning as HTML in a WebView whose script reports tapped or selected
 * words to the nested bridge. The bridge looks each word up, tries stripped forms, and opens the
 * review screen for the match. Listeners use the row from the card's Realm; the bridge opens its
 * own Realm per call.
 */
package app.leitner.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import model.Category;
import model.Word;
import model.WordRepository;

/**
 * Word card shown for WordRepository.selectedWordId; the card opens its own Realm in onCreateView
 * and closes it in onDestroy().
 */
public class WordCardBottomSheet extends BottomSheetDialogFragment {
    /**
     * Level a word gets when added to Leitner from this card; the static block sets it to 0.
     */
    public static final int defaultLevel;
    public TextView wordText;
    /**
     * Holds the result of WordRepository.canAddToLeitner for the shown word; when false, the add
     * icon opens the book dialog instead of adding.
     */
    public boolean inLeitner = false;
    public ImageView addToLeitnerIcon;
    public ImageView checkMarkIcon;
    public ImageView plusIcon;
    public TextView leitnerLevelText;
    public TextView meaningText;
    public WebView englishMeaningView;
    public WebView phoneticView;
    /**
     * The shown row and the write transaction in the add listener both run on this instance, so
     * they depend on it staying open until onDestroy.
     */
    public Realm realm;

    static {
        defaultLevel = 0;
    }

    public WordCardBottomSheet() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getTag() must be non-null here, so the sheet has to be shown with a tag; only the tag
        // used by the search screen resets its score flag.
        if (this.getTag().equals("wordSearchBottomSheet")) {
            WordSearchActivity.scoreHidden = false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.realm = Realm.getDefaultInstance();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.word_card_bottom_sheet_dialog, container, false);
        this.wordText = (TextView) root.findViewById(R.id.txt_word);
        RealmQuery query = this.realm.where(Word.class);
        query.equalTo("id", WordRepository.selectedWordId);
        // findFirst returns null when no Word has the selected id, and the next line would then
        // throw, so selectedWordId must name a stored word before the card is created.
        Word wordItem = (Word) query.findFirst();
        this.wordText.setText(wordItem.getWord());
        this.leitnerLevelText = (TextView) root.findViewById(R.id.txt_leitnerLevelCurrent);
        this.leitnerLevelText.setTextSize(14f);
        this.plusIcon = (ImageView) root.findViewById(R.id.img_plus);
        this.checkMarkIcon = (ImageView) root.findViewById(R.id.img_checkMark);
        this.englishMeaningView = (WebView) root.findViewById(R.id.web_englishMeaning);
        // Level -1 shows the plus icon, 0 to 7 shows the number, and 8 shows the check mark; any
        // other value keeps the layout's default visibility.
        int level = wordItem.getLeitnerLevel();
        if (level > -1 && level < 8) {
            this.leitnerLevelText.setVisibility(View.VISIBLE);
            this.leitnerLevelText.setTextSize(14f);
            this.plusIcon.setVisibility(View.GONE);
            this.checkMarkIcon.setVisibility(View.GONE);
            this.leitnerLevelText.setText("" + level);
        }

        if (level == 8) {
            this.leitnerLevelText.setVisibility(View.GONE);
            this.plusIcon.setVisibility(View.GONE);
            this.checkMarkIcon.setVisibility(View.VISIBLE);
        }

        if (level == -1) {
            this.plusIcon.setVisibility(View.VISIBLE);
            this.leitnerLevelText.setVisibility(View.GONE);
            this.checkMarkIcon.setVisibility(View.GONE);
        }

        ((ImageView) root.findViewById(R.id.img_go_to_show_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v){
                // When the card shows the word already under review, the sheet just closes instead
                // of starting the review screen again.
                if (WordRepository.currentWordId == WordRepository.selectedWordId)
                    WordCardBottomSheet.this.dismiss();
                else{
                    Intent intent = new Intent(G.appContext, WordReviewActivity.class);
                    // The id travels as a String extra, the same form the bridge below uses.
                    intent.putExtra("wordId", "" + wordItem.getId());
                    // FLAG_ACTIVITY_CLEAR_TASK replaces the current task
                    // with the new review screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    WordCardBottomSheet.this.getActivity().startActivity(intent);
                    WordCardBottomSheet.this.dismiss();
                }
            }
        });

        ((ImageView) root.findViewById(R.id.img_frontSpeak)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String text = wordItem.getWord();
                WordCardBottomSheet.this.getActivity();
                BaseActivity.postDelayedDefault(text);
            }
        });

        // The card runs the same BaseActivity call as the speak icon once while building the view,
        // with no tap needed.
        String word = wordItem.getWord();
        getActivity();
        BaseActivity.postDelayedDefault(word);
        this.meaningText = (TextView) root.findViewById(R.id.txt_meaning);
        // An empty meaning or the text "null" in any case means the word has only an English
        // meaning, which goes to the WebView instead of the TextView.
        if (wordItem.getMeaning().equals("") || wordItem.getMeaning().toLowerCase().equals("null")) {
            this.meaningText.setVisibility(View.GONE);
            this.englishMeaningView.setVisibility(View.VISIBLE);
            this.englishMeaningView.setVerticalScrollBarEnabled(false);
            this.englishMeaningView.setHorizontalScrollBarEnabled(false);
            String html = "<webView_container>";
            // The two highlight background colors gain rounded corners and padding by text
            // replacement, so only that exact style text is matched; &nbsp; entities become plain
            // spaces.
            html = html + wordItem.getEnglishMeaning().replaceAll("background-color:#2980b9", "background-color:#2980b9;border-radius:5px;padding:2px 5px;").replaceAll("background-color:#8e44ad", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;").replaceAll("&nbsp;", " ");
            // The script polls every 100 ms: the first non-empty selection goes to
            // Android.showWordPopUp, and 200 ms later the selection is cleared and the poll
            // rearmed. A tap instead runs getWord1, which finds the text node under the point,
            // splits it into one node per space-separated word, measures each, and returns the
            // word whose box holds the tap. Spaces, periods, commas, ! and ? are then removed
            // before the same bridge call.
            html = html + "</webView_container><script>\n" +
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
                    "  var rect;" +
                    "  var i;" +
                    "  var range = document.createRange();\n" +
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
                    "  }" +  "  if (target.nodeType !== 3) {\n" +
                    "    return '';\n" +
                    "  }" +  "  var words = target.nodeValue.split(' ');\n" +
                    "  var textNode;" +  "  var newText;\n" +
                    "  var i = 0;" +  "  while (i < words.length) {\n" +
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
                    "  };" +
                    "   }\n" +
                    "document.body.onclick = function(e){\n" +
                    "  var word = getWord1(e).toLowerCase();" +
                    "  word = word.replace(/&nbsp;/g,\"\");\n" +
                    "  word = word.replace(/\\s+/g,\"\");\n" +
                    "  word = word.replace(/\\./g, \"\");\n" +
                    "  word = word.replace(/\\,/g, \"\");\n" +
                    "  word = word.replace(/\\!/g, \"\");\n" +
                    "  word = word.replace(/\\?/g, \"\");\n" +
                    "  Android.showWordPopUp(word);\n" +
                    "  };\n" +
                    "</script>";
            this.englishMeaningView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // Needed for the inline script; without it neither the selection poll nor the tap
            // handler runs.
            this.englishMeaningView.getSettings().setJavaScriptEnabled(true);
            this.englishMeaningView.setWebChromeClient(new WebChromeClient());
            // The script calls the bridge by the name "Android", so this name must match the one
            // used in the HTML above.
            this.englishMeaningView.addJavascriptInterface(new WordLookupJsBridge(), "Android");
        } else {
            this.meaningText.setVisibility(View.VISIBLE);
            this.englishMeaningView.setVisibility(View.GONE);
            this.meaningText.setText(wordItem.getMeaning());
        }

        this.phoneticView = (WebView) root.findViewById(R.id.web_Phonetic);
        // Phonetic text of "null" or empty hides the view; otherwise it is wrapped in a centered
        // HTML body.
        if (wordItem.getPhonetic().equals("null") || wordItem.getPhonetic() == "null" || wordItem.getPhonetic().equals("") || wordItem.getPhonetic() == "")
            this.phoneticView.setVisibility(View.GONE);
        else {
            String phoneticHtml = "<html><body  align='center'>" + wordItem.getPhonetic() + "</body></html>";
            this.phoneticView.loadDataWithBaseURL(null, phoneticHtml, "text/html;", "utf-8", null);
            this.phoneticView.setVerticalScrollBarEnabled(false);
            this.phoneticView.setHorizontalScrollBarEnabled(false);
        }

        this.addToLeitnerIcon = (ImageView) root.findViewById(R.id.img_addToLeitner);
        this.inLeitner = WordRepository.canAddToLeitner(wordItem.getId());
        // A word that cannot be added gets a gray pressed-state background as a visual cue.
        if (!this.inLeitner)
            this.addToLeitnerIcon.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
        this.addToLeitnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                    if (WordCardBottomSheet.this.inLeitner) {
                        // Only a word at level -1 is written; one already at level 0 or above is
                        // left as is.
                        if (wordItem.getLeitnerLevel() == -1) {
                            // The level change is written inside a Realm write transaction opened
                            // by beginTransaction() and committed by commitTransaction().
                            WordCardBottomSheet.this.realm.beginTransaction();
                            wordItem.setLeitnerLevel(WordCardBottomSheet.defaultLevel);
                            WordCardBottomSheet.this.realm.commitTransaction();
                            WordCardBottomSheet.this.plusIcon.setVisibility(View.GONE);
                            WordCardBottomSheet.this.checkMarkIcon.setVisibility(View.GONE);
                            WordCardBottomSheet.this.leitnerLevelText.setVisibility(View.VISIBLE);
                            WordCardBottomSheet.this.leitnerLevelText.setText("" + wordItem.getLeitnerLevel());
                            Toast.makeText(WordCardBottomSheet.this.getActivity(), R.string.toast_word_added_to_leitner_zero_level, Toast.LENGTH_SHORT).show();
                            // If the review screen is showing this same word, its static views are
                            // updated directly and BaseActivity.needsRefresh is raised.
                            if (WordRepository.selectedWordId == WordRepository.currentWordId) {
                                int newLevel = wordItem.getLeitnerLevel();
                                int reviewIndex = WordReviewActivity.currentIndex;
                                BaseActivity.needsRefresh = true;
                                WordReviewActivity.checkMarkImage.setVisibility(View.GONE);
                                WordReviewActivity.minusImage.setVisibility(View.GONE);
                                WordReviewActivity.txtLeitnerLevelCurrent.setVisibility(View.VISIBLE);
                                WordReviewActivity.txtLeitnerLevelCurrent.setText("" + newLevel);
                            }
                        }

                    if (wordItem.getLeitnerLevel() >= 0)
                            Toast.makeText(WordCardBottomSheet.this.getActivity(), R.string.toast_word_already_in_leitner, Toast.LENGTH_SHORT).show();
                } else {
                        // Category.current is read when the icon is clicked and handed, with this
                        // card, to the positive button's listener.
                        final Category category = Category.current;
                        // The dialog context comes from the clicked view's root window and is
                        // themed with AlertDialogCustom.
                        final AlertDialog alertDialog = new AlertDialog.Builder(v.getRootView().getContext(),  R.style.AlertDialogCustom).create();

                    String button1string = WordCardBottomSheet.this.getActivity().getResources().getString(R.string.btn_confirm);
                    String button2string = WordCardBottomSheet.this.getActivity().getResources().getString(R.string.btn_no);
                        String contentTitle = WordCardBottomSheet.this.getActivity().getResources().getString(R.string.dialog_app_you_did_not_buy_the_book_title);
                        String contentDesc = WordCardBottomSheet.this.getActivity().getResources().getString(R.string.dialog_app_you_did_not_buy_the_book_desc);
                        TextView title = new TextView(getActivity());
                        title.setText(contentTitle);
                        title.setPadding(50, 50, 50, 50);
                        title.setTextColor(WordCardBottomSheet.this.getActivity().getResources().getColor(R.color.colorTextLight));
                        // The left_right_dir string must hold an integer Gravity value, since
                        // parseInt throws NumberFormatException on any other text.
                        title.setGravity(Integer.parseInt(WordCardBottomSheet.this.getActivity().getResources().getString(R.string.left_right_dir)));
                        title.setTextSize(20);
                        alertDialog.setCustomTitle(title);
                        alertDialog.setTitle(contentTitle);
                        alertDialog.setMessage(contentDesc);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, button1string, new PurchaseBookClickListener(WordCardBottomSheet.this, category));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2string, new DialogDismissListener());
                    alertDialog.show();
                    // The message view exists only after show() builds the dialog, so this lookup
                    // and the styling must come after show().
                    TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Integer.parseInt(WordCardBottomSheet.this.getActivity().getResources().getString(R.string.left_right_dir)));
                    messageText.setTextSize(12);
                    }
            }
        });
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closing here invalidates the row that the click listeners captured, so they must not run
        // after destruction.
        this.realm.close();
    }

    /**
     * Methods here are called from the page's script, which runs them off the main thread; that is
     * why the lookup opens and closes its own Realm instead of using the card's.
     */
    public final class WordLookupJsBridge {
        public WordLookupJsBridge() {
        }

        @JavascriptInterface
        public void showWordPopUp(String word) {
            // Reset to 0 first so the check further down treats any id above 0 as a found match.
            WordRepository.selectedWordId = 0;
            // Lowercases the text and strips digits and the marks : ; . ? ! before lookup, so
            // "Word2." becomes "word".
            String selection = word.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            Realm lookupRealm = Realm.getDefaultInstance();
            try {
                RealmQuery query = lookupRealm.where(Word.class);
                // An exact, case-sensitive match on the cleaned text is tried first.
                query.equalTo("word", selection, Case.SENSITIVE);
                Word match = (Word) query.findFirst();
                if (match != null)
                    WordRepository.selectedWordId = match.getId();
                else if (!selection.contains("ies")) {
                    int index;
                    for (index = 0; index < BaseActivity.wordSuffixes.length; ++index) {
                        if (selection.contains(BaseActivity.wordSuffixes[index])) {
                            String stem = selection.substring(0, selection.length() - BaseActivity.wordSuffixes[index].length());
                            query = lookupRealm.where(Word.class);
                            query.equalTo("word", stem, Case.SENSITIVE);
                            match = (Word) query.findFirst();
                            if (match != null) {
                                WordRepository.selectedWordId = match.getId();
                                break;
                            }
                        }
                    }
                } else {
                    // Words containing "ies" swap the last three characters for "y": "studies"
                    // becomes "study". A miss makes findFirst return null, the getId() call
                    // throws, and the catch below shows the no-match toast.
                    selection = selection.substring(0, selection.length() - 3) + "y";
                    query = lookupRealm.where(Word.class);
                    query.equalTo("word", selection, Case.SENSITIVE);
                    WordRepository.selectedWordId = ((Word) query.findFirst()).getId();
                }

                if (WordRepository.selectedWordId > 0) {
                    Intent intent = new Intent(G.appContext, WordReviewActivity.class);
                    intent.putExtra("wordId", "" + WordRepository.selectedWordId);
                    // A card no longer attached to its activity throws here, and the catch turns
                    // that into the no-match toast.
                    Fragment fragment = WordCardBottomSheet.this;
                    Object host = fragment.getHost();
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    fragment.startActivity(intent);
                } else
                    Toast.makeText(G.appContext, WordCardBottomSheet.this.requireContext().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(G.appContext, WordCardBottomSheet.this.requireContext().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } finally {
                // The per-call Realm is closed on every path, including after a caught exception.
                lookupRealm.close();
            }
        }
    }
}
