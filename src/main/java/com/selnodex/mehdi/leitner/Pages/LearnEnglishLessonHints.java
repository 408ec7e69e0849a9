/*
 * Shows the hint text of the current lesson category in a WebView and lets the user tap or select
 * a word to look it up. onCreate takes the category and hint from CategoryProgress.progressMap,
 * wraps the hint in right-to-left HTML with an injected script, and loads it. The script calls
 * WordLookupBridge.showWordPopUp through the JavaScript interface named "Android". The bridge
 * searches Realm for the word or a shortened form, leaves the match in
 * WordRepository.selectedWordId and opens WordCardBottomSheet, or shows a toast when nothing
 * matches. The lesson image is loaded from local storage when the category names a .jpg.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import model.Category;
import model.CategoryProgress;
import model.Word;
import model.WordRepository;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import app.leitner.callbacks.WordCardBottomSheet;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.Realm;

import java.io.File;

public class LearnEnglishLessonHints extends BaseActivity {

    public WebView lessonWebView;
    public ImageView lessonImage;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_english_lesson_hints);
		toolbarLayout.setVisibility(View.GONE);

        // A one-element array lets the Runnable below replace the hint while the captured variable
        // stays final.
        final String[] hint = {""};
        Category category;
		// With saved progress, both the category and the hint come from it; otherwise the category
		// is looked up by the same id and the hint starts empty.
		CategoryProgress progress = CategoryProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId);
		if (progress != null){
            category = Category.findById(progress.categoryId);
            hint[0] = progress.hint;
        }else{
            category = Category.findById(LearnEnglishCategoriesActivity.currentCategoryId);
            hint[0] = "";
        }
        final Category categoryRef = category;
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_loadData);

        lessonWebView = (WebView) findViewById(R.id.web_Tips);
        // Keeps the page hidden behind the progress bar until loading finishes.
        lessonWebView.setWebViewClient( new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                lessonWebView.setVisibility(View.VISIBLE);
            }
        });

        // onCreate already runs on the UI thread, so runOnUiThread executes this body at once
        // rather than later.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An empty hint falls back to the hint saved for the first child of the first
                // child of the category's parent. Any failure on that path, such as no parent, an
                // empty child list or no saved progress, yields "No Hint".
                try{
                    if (hint[0].trim().equals(""))
                        hint[0] = CategoryProgress.progressMap.get(categoryRef.parent.getChildren().get(0).getChildren().get(0).id).hint;
                }catch (Exception e){
                    hint[0] = "No Hint";
                }
                // The replacements turn inline highlight colours into rounded labels with white
                // text, mapping #3498db onto #2980b9 and #9b59b6 onto #8e44ad, and turn &nbsp;
                // into a plain space. The script polls the selection every 100 ms, passes each new
                // non-empty selection once, and clears it 200 ms later. getWord1 splits the
                // clicked text node into one node per word and returns the word whose box contains
                // the click point. The click handler lowercases that word, strips whitespace and .
                // , ! ? from it, and passes it on.
                String content = "<html dir=\"rtl\" lang=\"fa-IR\">" +
                        "<webView_container >" + hint[0].replaceAll("background-color:#2980b9","background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block")
                        .replaceAll("background-color:#3498db","background-color:#2980b9;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block")
                        .replaceAll("background-color:#8e44ad","background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block")
                        .replaceAll("background-color:#9b59b6","background-color:#8e44ad;border-radius:5px;padding:2px 5px;margin:2px 3px;color:#ffffff;display: inline-block")
                        .replaceAll("&nbsp;"," ") + "</webView_container>" +
                        "</html><script>\n" +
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
                        "        }, 100);" +
                        "\n" +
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
                lessonWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                lessonWebView.getSettings().setJavaScriptEnabled(true);
                lessonWebView.setWebChromeClient(new WebChromeClient());
                // The name "Android" must match the object the page script calls.
                lessonWebView.addJavascriptInterface(new WordLookupBridge(), "Android");
            }
        });

        lessonImage = (ImageView) findViewById(R.id.img_lesson);
        // The image is hidden when the name is null, empty or "Null", or when ".jpg" is missing or
        // at index 0. For example, "lesson3.jpg" loads the file
        // leitnerDirectory/packageImages/lesson3, without the extension, at 80 × 80.
        if (category.imageName == null || category.imageName.equals("") || category.imageName.equals("Null") || category.imageName.lastIndexOf(".jpg") <= 0)
            lessonImage.setVisibility(View.GONE);
        else{
            String cat_name = category.imageName.substring(0, category.imageName.lastIndexOf(".jpg"));
            String imageFullPath = BaseActivity.leitnerDirectory + "/packageImages/" + cat_name;
            RequestManager requestManager = com.bumptech.glide.Glide.with(this);
            File imageFile = new File(imageFullPath);
            RequestBuilder requestBuilder = requestManager.asDrawable();
            requestBuilder.load(imageFile);
            ((RequestBuilder) requestBuilder.override(80, 80)).into(lessonImage);
        }
	}

	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void close(View view) {
		finish();
	}

    public final class WordLookupBridge {
        @JavascriptInterface
        public void showWordPopUp(String word) {
            // Resetting the id first means a failed lookup leaves 0 and leads to the toast.
            WordRepository.selectedWordId = 0;
            word = word.toLowerCase();
            // Digits and : ; . ? ! are stripped, so "word." or "2word" both become "word".
            word = word.replaceAll("\\d", "");
            word = word.replaceAll("[:;.?!]", "");
            Realm realmMeaning = Realm.getDefaultInstance();
            try {
                RealmQuery realmQueryMeaning = realmMeaning.where(Word.class);
                // An exact, case-sensitive match against the lowercased text, so entries stored
                // with capitals are not found.
                realmQueryMeaning.equalTo("word", word, Case.SENSITIVE);
                Word w = (Word) realmQueryMeaning.findFirst();
                if (w != null) {
                    WordRepository.selectedWordId = w.getId();
                }
                else if (!word.endsWith("ies")) {
                    for (int i = 0; i < wordSuffixes.length; i++) {
                        if (word.endsWith(wordSuffixes[i])) {
                            String word1 = word.substring(0, word.length() - wordSuffixes[i].length());
                            RealmQuery realmQueryMeaning1 = realmMeaning.where(Word.class);
                            realmQueryMeaning1.equalTo("word", word1, Case.SENSITIVE);
                            Word w1 = (Word) realmQueryMeaning1.findFirst();
                            if (w1 != null) {
                                WordRepository.selectedWordId = w1.getId();
                                break;
                            }
                        }
                    }
                } else {
                    // An "ies" ending becomes "y", so "cities" looks up "city". If that word is
                    // missing, findFirst returns null, the call throws, and the catch shows the
                    // toast.
                    String word1 = word.substring(0, word.length() - 3) + "y";
                    RealmQuery realmQueryMeaning1 = realmMeaning.where(Word.class);
                    realmQueryMeaning1.equalTo("word", word1, Case.SENSITIVE);
                    WordRepository.selectedWordId = ((Word) realmQueryMeaning1.findFirst()).getId();
                }

                // A positive id opens the word card; the match is passed through
                // WordRepository.selectedWordId.
                if (WordRepository.selectedWordId > 0) {
                    WordCardBottomSheet addToCartBottomSheetFragment = new WordCardBottomSheet();
                    addToCartBottomSheetFragment.show(getSupportFragmentManager(), "addToCartBottomSheet");
                } else {
                    Toast.makeText(G.appContext, getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(G.appContext, getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } finally {
                // Closes this call's Realm instance on every path, including the exception path.
                realmMeaning.close();
            }
        }
    }
}
