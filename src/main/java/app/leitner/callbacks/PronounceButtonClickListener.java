/*
 * Starts a speech-recognition attempt for the current question of the English test when the
 * pronounce button is tapped. When offline, it only shows a toast. When online but recognition is
 * unavailable, it opens the download dialog. Only when both are available does it reset the mic
 * look, show a bottom dialog and start the activity's recognizer. Recognized phrases are split
 * into lowercase words plus some alternate spellings. Each word found in wordList is removed from
 * it, and for type 5 questions the words are highlighted in the phrase web view. Once wordList is
 * empty, the question is marked answered and submitted.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.G.appContext;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.getLocalizedString;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.isSpeechRecognitionAvailable;
import static com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity.answerSelected;
import static com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity.continueButton;
import static com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity.currentIndex;
import static com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity.questionPager;
import static com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity.questions;

import android.app.AlertDialog;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.ArrayList;
import java.util.List;

public final class PronounceButtonClickListener implements View.OnClickListener {

    public final LearnEnglishTestActivity learnEnglishActivity;

    public PronounceButtonClickListener(LearnEnglishTestActivity learnEnglishTestActivity) {
        this.learnEnglishActivity = learnEnglishTestActivity;
    }

    @Override
    public void onClick(View view) {

        // The toast does not return early. Every later branch also requires isOnline, so an
        // offline tap ends after the toast.
        if (!learnEnglishActivity.isOnline) {
            Toast.makeText(learnEnglishActivity.getApplicationContext(), getLocalizedString(appContext, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
        }
        if (!isSpeechRecognitionAvailable) {
            if (learnEnglishActivity.isOnline) {
                learnEnglishActivity.showDownloadAppDialog();
            }
        }

        // Two checks guard the session: recognition must be available and the device must be
        // online. The branch above only covers the case where recognition is missing.
        if (isSpeechRecognitionAvailable) {
            if (learnEnglishActivity.isOnline) {
                // setChecked(false) with playAnimation puts the mic in its idle look with green
                // and blue backgrounds. onError switches it to the deaf icon with red backgrounds,
                // and an empty result restores these idle values.
                learnEnglishActivity.micButton.setChecked(false);
                learnEnglishActivity.micButton.playAnimation();
                learnEnglishActivity.sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                learnEnglishActivity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                // The record-audio permission is requested on every tap, before the dialog appears
                // and listening begins.
                learnEnglishActivity.requestRecordAudioPermission();
                // Each tap replaces the activity's dialog field with a new instance. The finish
                // button and the cancel listener below are tied to that instance through the
                // activity.
                learnEnglishActivity.dialog = new androidx.appcompat.app.AlertDialog.Builder(learnEnglishActivity, R.style.AlertDialogCustom).create();

                learnEnglishActivity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);


                // listeningDialog is only created here, not shown. onEndOfSpeech dismisses it only
                // if something else has shown it.
                learnEnglishActivity.listeningDialog = new AlertDialog.Builder(learnEnglishActivity).create();

                final View customLayout = learnEnglishActivity
                        .getLayoutInflater()
                        .inflate(R.layout.dialog_pronounce, null, false);
                final Button btn_finish = customLayout.findViewById(R.id.btn_finishPronunciation);

                learnEnglishActivity.dialog.setView(customLayout);

                // The window gravity and dim are set before show(), so the dialog opens at the
                // bottom over a background dimmed to 0.3.
                learnEnglishActivity.dialog.getWindow().setGravity(Gravity.BOTTOM);
                learnEnglishActivity.dialog.getWindow().setDimAmount(0.3f);

                btn_finish.setOnClickListener(new FinishPronunciationClickListener(learnEnglishActivity));

                learnEnglishActivity.dialog.show();

                learnEnglishActivity.dialog.setOnCancelListener(new PronounceDialogCancelListener(learnEnglishActivity));

                // Listening uses the activity's shared recognizer and recognizerIntent. The
                // listener below receives its callbacks on the main thread.
                learnEnglishActivity.recognizer.startListening(learnEnglishActivity.recognizerIntent);
                learnEnglishActivity.recognizer.setRecognitionListener(new RecognitionListener() {
                    @Override
                    public void onBeginningOfSpeech() {
                    }

                    @Override
                    public void onBufferReceived(byte[] buffer) {
                    }

                    @Override
                    public void onEndOfSpeech() {
                        {
                            // The listening dialog closes when the speech ends.
                            if (learnEnglishActivity.listeningDialog.isShowing()) {
                                learnEnglishActivity.listeningDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(int error) {
                        // The error code is not inspected, so every recognition error gives the
                        // same red, deaf-icon state.
                        learnEnglishActivity.micButton.setActiveImage(R.drawable.ic_deaf_white);
                        learnEnglishActivity.micButton.setChecked(true);
                        learnEnglishActivity.micButton.playAnimation();
                        learnEnglishActivity.sparkBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                        learnEnglishActivity.micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                    }

                    @Override
                    public void onEvent(int eventType, Bundle params) {
                    }

                    @Override
                    public void onPartialResults(Bundle partialResults) {
                    }

                    @Override
                    public void onReadyForSpeech(Bundle params) {
                    }

                    @Override
                    public void onResults(Bundle bundle) {

                        // The current question is recorded as false in choiceMap before any
                        // matching, and nothing in this method sets it to true.
                        learnEnglishActivity.choiceMap.put(currentIndex, false);
                        // temp collects candidate words from all recognition alternatives. For
                        // example, the results ["Your cats"] give "your", "cats" and "cat's", but
                        // not "you're", because "Your" is capitalised.
                        List<String> temp = new ArrayList<>();
                        ArrayList<String> results = bundle
                                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                        for (String x : results) {
                            String[] words = x.split(" ");
                            for (int i = 0; i < words.length; i++) {
                                temp.add(words[i].toLowerCase());
                                // A word ending in s but not in 's also yields the same word with
                                // its final s replaced by 's, so "books" adds "book's". This form
                                // keeps the original case, unlike the lowercased word added above.
                                if (words[i].endsWith("s") && !words[i].endsWith("\'s")) {
                                    String noS = words[i].substring(0, words[i].length() - 1) + "\'s";
                                    temp.add(noS);
                                }
                                // These three swaps compare the raw word, so they apply only when
                                // the recognizer returned it in lowercase.
                                if (words[i].equals("your")) {
                                    temp.add("you're");
                                }
                                if (words[i].equals("he's")) {
                                    temp.add("his");
                                }
                                if (words[i].equals("his")) {
                                    temp.add("he's");
                                }
                            }
                        }

                        // With no words at all, control goes to the else branch, which restores
                        // the idle mic look and changes nothing else.
                        if (temp.size() > 0) {

                            try {
                                // temp.toString() gives text like "[your, cats]", and the
                                // substring drops the brackets, leaving "your, cats". Any
                                // exception while showing it is caught, so matching below always
                                // runs.
                                TextView txt_lastPronounced = questionPager.findViewWithTag("txt_lastPronounced_" + currentIndex);
                                if (txt_lastPronounced != null)
                                    txt_lastPronounced.setText(temp.toString().substring(1,temp.toString().length() - 1));
                            }catch (Exception ex) {

                            }

                            int type = questions.get(currentIndex).type;
                            for (String x : temp) {
                                // A candidate counts as matched if wordList holds it bare or
                                // followed by ".", "?" or "!". When it matches, all four variants
                                // are removed, so "done" also clears "done!".
                                if (learnEnglishActivity.wordList.contains(x) || learnEnglishActivity.wordList.contains(x + ".") ||
                                        learnEnglishActivity.wordList.contains(x + "?") || learnEnglishActivity.wordList.contains(x + "!")) {

                                    learnEnglishActivity.wordList.remove(x);
                                    learnEnglishActivity.wordList.remove(x + ".");
                                    learnEnglishActivity.wordList.remove(x + "?");
                                    learnEnglishActivity.wordList.remove(x + "!");
                                }


                                // For type 5 questions every candidate is applied to the phrase
                                // markup, matched or not. The candidate is used as a regular
                                // expression, so characters such as "." or "?" inside it act as
                                // regex syntax.
                                if (type == 5) {
                                    String previous = learnEnglishActivity.normalizedByIndex.get(currentIndex);
                                    // The updated markup is stored back per question, so
                                    // highlights build up across results. A span that has already
                                    // been recoloured no longer matches "<span>x</span>".
                                    String temp2 = previous.replaceAll("<span>" + x + "</span>", "<span style='color:#2AF598;'>"+x+"</span>");
                                    learnEnglishActivity.normalizedByIndex.put(currentIndex, temp2);
                                    WebView web_phrase = questionPager.findViewWithTag("web_phrase_" + currentIndex);

                                    if(web_phrase != null) {
                                        String body = "<body style='color:#00ff;font-size:16px;'>"+temp2+"</body>";
                                        // Non-breaking space entities become plain spaces before
                                        // the page is loaded.
                                        String body2 = body.replaceAll("&nbsp;", " ");
                                        // The script checks the page selection every 100 ms and
                                        // passes newly selected text to Android.showWordPopUp,
                                        // then clears the selection after 200 ms. A click finds
                                        // the word under the pointer by splitting text nodes and
                                        // testing their bounding boxes. The word is lowercased,
                                        // spaces and . , ! ? are stripped, and the result is
                                        // passed to the same bridge.
                                        final String bodyContent = "<webView_container>" + body2 + "</webView_container>" +
                                                "<script>\n" +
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
                                                "  }" +
                                                "  if (target.nodeType !== 3) {\n" +
                                                "    return '';\n" +
                                                "  }" +
                                                "  var words = target.nodeValue.split(' ');\n" +
                                                "  var textNode;" +
                                                "  var newText;\n" +
                                                "  var i = 0;" +
                                                "  while (i < words.length) {\n" +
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
                                                "  }; " +
                                                "  }\n" +
                                                "document.body.onclick = function(e){\n" +
                                                "  var word = getWord1(e).toLowerCase();" +
                                                "  word = word.replace(/&nbsp;/g,\"\");\n"+
                                                "  word = word.replace(/\\s+/g,\"\");\n" +
                                                "  word = word.replace(/\\./g, \"\");\n" +
                                                "  word = word.replace(/\\,/g, \"\");\n" +
                                                "  word = word.replace(/\\!/g, \"\");\n" +
                                                "  word = word.replace(/\\?/g, \"\");\n" +
                                                "  Android.showWordPopUp(word);\n" +
                                                "  };\n" +
                                                "</script>";


                                        // The page is reloaded once for each candidate word in
                                        // type 5 questions. The bridge is registered under the
                                        // name "Android", which is the name the script calls.
                                        web_phrase.loadDataWithBaseURL(null, bodyContent, "text/html", "utf-8", null);
                                        web_phrase.getSettings().setJavaScriptEnabled(true);
                                        web_phrase.setWebChromeClient(new WebChromeClient());
                                        web_phrase.addJavascriptInterface(learnEnglishActivity.new WordPopUpBridge(), "Android");
                                    }
                                }
                            }


                            // An empty wordList means every expected word has been spoken. The
                            // input layouts are then hidden, the static answerSelected flag is
                            // set, the continue button turns green, and submitAnswer(false) is
                            // called.
                            if (learnEnglishActivity.wordList.size() == 0) {
                                learnEnglishActivity.pronounceLayout.setVisibility(View.GONE);
                                learnEnglishActivity.cantSpeakLayout.setVisibility(View.GONE);
                                answerSelected = true;

                                continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);
                                learnEnglishActivity.submitAnswer(false);
                            }

                        } else {
                            // Nothing was recognized: the mic goes back to its idle look, and
                            // wordList and choiceMap keep their current state apart from the false
                            // entry set above.
                            learnEnglishActivity.micButton.setChecked(false);
                            learnEnglishActivity.micButton.playAnimation();
                            learnEnglishActivity.sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                            learnEnglishActivity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                        }
                    }

                    @Override
                    public void onRmsChanged(float rmsdB) {
                    }
                });
            }
        }
    }
}
