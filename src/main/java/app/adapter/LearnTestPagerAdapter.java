/*
 * Builds one ViewPager page for each entry in LearnEnglishTestActivity.questions, picking a layout
 * and filling it by the ordinal that ExerciseTypes.ordinal returns for the entry's type. Pages
 * share state with the activity through its static members: the choice page writes its correct
 * index into correctAnswers, the word-ordering pages rebuild userAnswer, and the put-words page
 * keeps its current HTML, WebView and pill row in htmlScripts, webViews and pendingViews, keyed by
 * position. Pill taps on the put-words page, and the JsBridge callback from the page script, edit
 * the HTML stored for LearnEnglishTestActivity.currentIndex by swapping blankMarker placeholders
 * and styled font spans, then reload the WebView and report completion through setAnswerSelected.
 * instantiateItem must run before addWordPill or createPill, because it sets the inflater field
 * those methods use.
 */
package app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.material.imageview.ShapeableImageView;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.SelectableTextView;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import androidx.appcompat.app.AppCompatActivity;
import model.CategoryProgress;
import util.ExerciseTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Pager adapter whose page count and content come from the activity's static question list; its
 * instance fields hold pill-selection and span-numbering state shared by all pages.
 */
public final class LearnTestPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Placeholder written into the put-words HTML for each unfilled blank; addWordPill replaces
     * its first occurrence, JsBridge puts it back, and whether any remain decides if the answer is
     * complete.
     */
    public String blankMarker = ".......";
    public AppCompatActivity activity;
    /**
     * Set on every instantiateItem call and reused by addWordPill and createPill, so those helpers
     * need at least one page to have been built first.
     */
    public LayoutInflater inflater;

    /**
     * The two pills that markResult styles and compares; both must be non-null when it runs, and
     * it clears lastSelectedView afterwards.
     */
    public TextView currentView;
    public TextView lastSelectedView;

    /**
     * Incremented before each insertion in addWordPill, so the first inserted span gets id '1';
     * the counter is shared by all pages and only grows, which keeps span ids distinct within a
     * page's HTML.
     */
    public int spanIdCounter = 0;
    public int pendingIndex;
    /**
     * Reset to 0 by markResult after each result.
     */
    public int selectedIndex;
    /**
     * Attribute text placed inside each inserted font tag; the class name is what clickScript
     * looks up, and JsBridge rebuilds the same tag from this field to find and remove a span, so
     * both sides must keep using this exact string, newlines included.
     */
    public String spanStyle = "class='" + "inserted-span'" + " style='background-color: white;\n" +
            "  padding: 3px 5px;\n" +
            "  border-radius:5px;\n" +
            "  text-decoration: underline;\n" +
            "  text-decoration-style: dotted;'" + " color='" + "green'";
    /**
     * Appended after the phrase HTML; for every element with class inserted-span it registers a
     * click handler that passes the element's innerHTML and id to Android.spanClicked, which is
     * the JsBridge registered under the name Android. It only runs once JavaScript is enabled on
     * the WebView.
     */
    public String clickScript = "<script>\n" +
            "var elements = document.getElementsByClassName(\"inserted-span\");\n" +
            "var myFunction = function(event) {\n" +
            "var textContent = event.target.textContent;\n" +
            "var id = event.target.id;\n" +
            "Android.spanClicked(event.target.innerHTML,id);\n" +
            "};\n" +
            "for (var i = 0; i < elements.length; i++) {\n" +
            "    elements[i].addEventListener('click', myFunction);\n" +
            "}\n" +
            "</script>";
    /**
     * Set to true by markResult once a result has been shown.
     */
    public boolean answered;

    /**
     * Only stores the activity; the inflater is created in instantiateItem, not here.
     */
    public LearnTestPagerAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // The page count follows the activity's static question list directly on every call.
        return LearnEnglishTestActivity.questions.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Refreshed for each page from the stored activity; the same field is read later by the
        // pill helpers.
        inflater = LayoutInflater.from(activity);

        // Stays null for any ordinal not handled below; then nothing is added to the container and
        // null is returned.
        View view = null;
        //Choose Exercise Layout
        CategoryProgress.PhraseEntry thisQuestion = LearnEnglishTestActivity.questions.get(position);
        int exerciseSet = thisQuestion.type;
        // Cases are grouped by ordinal: 0, 7 and 8 share the written-answer layout, 2 builds
        // choices, 1 matching pairs, 5, 6 and 9 word ordering, 10 the WebView fill-in, and 3 and 4
        // pronunciation.
        switch (ExerciseTypes.ordinal(exerciseSet)) {
            // Fill in the blanks, translate and write, listen and write
            case 0:
            case 7:
            case 8: {
                // The three written-answer exercises share one layout and differ only in which
                // blocks are visible and which text is shown.
                view = inflater.inflate(R.layout.learn_english_fill_in_the_blanks_item, null, false);
                int exerciseType = LearnEnglishTestActivity.questions.get(position).type;
                RelativeLayout relative_speakers = (RelativeLayout) view.findViewById(R.id.relative_speakers);
                TextView txt_pageTitle = (TextView) view.findViewById(R.id.txt_pageTitle);
                LinearLayout linear_fillInTheBlanksViews = (LinearLayout) view.findViewById(R.id.linear_fillInTheBlanksViews);
                ImageView img_speakFillInTheBlanksQuestion = (ImageView) view.findViewById(R.id.img_speakFillInTheBlanksQuestion);
                LinearLayout linear_speakText = (LinearLayout) view.findViewById(R.id.linear_speakText);
                SelectableTextView txt_phrase = (SelectableTextView) view.findViewById(R.id.txt_phrase);

                // Ordinal 8 hides the text block and shows the speaker row; 7 and 0 show the text
                // block, with 7 displaying the meaning and 0 the fill-in-the-blanks text.
                switch (ExerciseTypes.ordinal(exerciseType)) {
                    case 7:
                        relative_speakers.setVisibility(View.GONE);
                        linear_fillInTheBlanksViews.setVisibility(View.VISIBLE);
                        img_speakFillInTheBlanksQuestion.setVisibility(View.GONE);
                        txt_phrase.setText(Html.fromHtml(LearnEnglishTestActivity.questions.get(position).phrase.meaning), TextView.BufferType.SPANNABLE);
                        txt_pageTitle.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_translate_and_write_p_to_e));
                        break;

                    case 8:
                        txt_pageTitle.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_listen_and_write_e_to_e));
                        relative_speakers.setVisibility(View.VISIBLE);
                        linear_fillInTheBlanksViews.setVisibility(View.GONE);
                        break;

                    case 0:
                        relative_speakers.setVisibility(View.GONE);
                        linear_fillInTheBlanksViews.setVisibility(View.VISIBLE);
                        txt_phrase.setText(Html.fromHtml(LearnEnglishTestActivity.questions.get(position).fillInBlanks().text), TextView.BufferType.SPANNABLE);
                        txt_pageTitle.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_fill_in_the_blanks));
                        break;
                }

                // Applied after the switch, so it overrides the title chosen there and hides the
                // speaker and speak-text rows for all three exercise kinds.
                if (LearnEnglishTestActivity.questions.get(position).questionAsTitle) {
                    txt_pageTitle.setText(Html.fromHtml(LearnEnglishTestActivity.questions.get(position).fillInBlanks().text), TextView.BufferType.SPANNABLE);
                    relative_speakers.setVisibility(View.GONE);
                    linear_speakText.setVisibility(View.GONE);
                }

                EditText edt_inputAnswer = (EditText) view.findViewById(R.id.edt_inputAnswer);
                // Every written-answer page gets its own AnswerWatcher on its input field.
                edt_inputAnswer.addTextChangedListener(new AnswerWatcher());
                break;
            }

            // Choose the right answer
            case 2: {
                CategoryProgress.ChoiceSet choiceSet = LearnEnglishTestActivity.questions.get(position).choiceSet;
                List<CategoryProgress.Choice> choices = choiceSet.choices;
                // Shuffles the stored choice list in place, so the correct index computed below
                // refers to this new order; building the page again reshuffles and overwrites that
                // index.
                Collections.shuffle(choices);
                int layoutType = choiceSet.layoutType;
                // Becomes true as soon as one choice has a null, empty or 'no-image.jpg' image;
                // one missing image is enough to drop images for the whole question.
                boolean hasNoImages = false;
                for (int i = 0; i < choices.size(); i++) {
                    String imageFile = choices.get(i).image;
                    if (imageFile == null || imageFile.equals("") || imageFile.equals("no-image.jpg")) {
                        hasNoImages = true;
                        break;
                    }
                }

                // A question for which G.containsPersian is true is treated like one with a
                // missing image.
                if (G.containsPersian(choiceSet.question)) {
                    hasNoImages = true;
                }

                // Without images the row layout is forced; for example choiceSet.layoutType 0 with
                // one imageless choice ends up as layoutType 1.
                if (hasNoImages) {
                    layoutType = 1;
                }

                // The four-choices layout is inflated first and replaced by the row layout when
                // layoutType is 1; any other value keeps the four-choices view, and values other
                // than 0 and 1 get no texts or images filled by the loop below.
                view = inflater.inflate(R.layout.learn_english_four_choices_item, null, false);
                if (layoutType == 1) {
                    view = inflater.inflate(R.layout.learn_english_choices_rows_item, null, false);
                }

                TextView txt_header = (TextView) view.findViewById(R.id.txt_header);
                txt_header.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_chose_right_answer));

                // Choices Container
                List<TextView> statements = new ArrayList<>();
                List<ImageView> choiceImages = new ArrayList<>();
                TextView txt_choice1 = (TextView) view.findViewById(R.id.txt_choice1);
                statements.add(txt_choice1);
                TextView txt_choice2 = (TextView) view.findViewById(R.id.txt_choice2);
                statements.add(txt_choice2);
                TextView txt_choice3 = (TextView) view.findViewById(R.id.txt_choice3);
                statements.add(txt_choice3);
                TextView txt_choice4 = (TextView) view.findViewById(R.id.txt_choice4);
                statements.add(txt_choice4);
                ImageView img_choice1 = (ShapeableImageView) view.findViewById(R.id.img_choice1);
                choiceImages.add(img_choice1);
                ImageView img_choice2 = (ShapeableImageView) view.findViewById(R.id.img_choice2);
                choiceImages.add(img_choice2);
                ImageView img_choice3 = (ShapeableImageView) view.findViewById(R.id.img_choice3);
                choiceImages.add(img_choice3);
                ImageView img_choice4 = (ShapeableImageView) view.findViewById(R.id.img_choice4);
                choiceImages.add(img_choice4);
                ArrayList<LinearLayout> choiceLayouts = new ArrayList<>();
                LinearLayout linear_choice1 = (LinearLayout) view.findViewById(R.id.linear_choice1);
                choiceLayouts.add(linear_choice1);
                LinearLayout linear_choice2 = (LinearLayout) view.findViewById(R.id.linear_choice2);
                choiceLayouts.add(linear_choice2);
                LinearLayout linear_choice3 = (LinearLayout) view.findViewById(R.id.linear_choice3);
                choiceLayouts.add(linear_choice3);
                LinearLayout linear_choice4 = (LinearLayout) view.findViewById(R.id.linear_choice4);
                choiceLayouts.add(linear_choice4);

                // Because layoutType was forced to 1 whenever hasNoImages is true, this hides all
                // four images in every imageless case.
                if (hasNoImages && layoutType == 1) {
                    img_choice1.setVisibility(View.GONE);
                    img_choice2.setVisibility(View.GONE);
                    img_choice3.setVisibility(View.GONE);
                    img_choice4.setVisibility(View.GONE);
                }

                int i;

                // Fill The choices
                for (i = 0; i < Math.min(4, choices.size()); i++) {
                    // In the image layout an empty or literal 'null' text hides only the text
                    // view, so an image-only choice still shows its picture.
                    if (layoutType == 0) {
                        TextView tv = statements.get(i);
                        ImageView img = choiceImages.get(i);
                        CategoryProgress.Choice choice = choices.get(i);
                        if (!choice.text.equals("") && !choice.text.equals("null")) {
                            tv.setText(choice.text.trim());
                        } else {
                            tv.setVisibility(View.GONE);
                        }

                        String imageFile = choice.image;
                        if (imageFile != null
                                && !imageFile.equals("")
                                && !imageFile.equals("no-image.jpg")) {
                            // '.jpg' must follow at least one character: 'apple.jpg' gives index 5
                            // and loads 'apple' without the extension, while '.jpg' alone gives 0
                            // and hides the image.
                            if (!imageFile.equals("") && !imageFile.equals("Null") && imageFile.lastIndexOf(".jpg") > 0) {
                                // Image Exists
                                img.setVisibility(View.VISIBLE);
                                imageFile = imageFile.substring(0, imageFile.lastIndexOf(".jpg"));
                                BaseActivity.loadWordImage(activity, imageFile, 1, img);
                            } else {
                                // Word have'nt any image
                                img.setVisibility(View.GONE);
                            }
                        } else {
                            // Word have'nt any image
                            img.setVisibility(View.GONE);
                        }
                    }

                    // In the row layout an empty or 'null' text hides the whole row rather than
                    // only its text.
                    if (layoutType == 1) {
                        TextView tv = statements.get(i);
                        ImageView img = choiceImages.get(i);
                        LinearLayout linearChoice = choiceLayouts.get(i);
                        CategoryProgress.Choice choice = choices.get(i);
                        // Images are loaded here only when every choice had one and
                        // G.containsPersian was false for the question; otherwise they were
                        // already hidden above.
                        boolean showImagesForChoice = !hasNoImages;
                        if (!choice.text.equals("") && !choice.text.equals("null")) {
                            tv.setText(choice.text);
                        } else {
                            linearChoice.setVisibility(View.GONE);
                        }

                        if (showImagesForChoice) {
                            String imageFile = choice.image;
                            if (imageFile != null
                                    && !imageFile.equals("")
                                    && !imageFile.equals("no-image.jpg")) {
                                if (!imageFile.equals("") && !imageFile.equals("Null") && imageFile.lastIndexOf(".jpg") > 0) {
                                    // Image Exists
                                    img.setVisibility(View.VISIBLE);
                                    imageFile = imageFile.substring(0, imageFile.lastIndexOf(".jpg"));
                                    BaseActivity.loadWordImage(activity, imageFile, 1, img);
                                } else {
                                    // Word have'nt any image
                                    img.setVisibility(View.GONE);
                                }
                            } else {
                                // Word have'nt any image
                                img.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Search For correct answer Index
                for (i = 0; i < Math.min(4, choices.size()); i++) {
                    if (choices.get(i).correct) {
                        break;
                    }
                }
                // No correct choice found: fall back to the first one
                if (i >= Math.min(4, choices.size())) {
                    i = 0;
                }
                // Save Correct Index
                LearnEnglishTestActivity.correctAnswers.put(position, "" + i);

                // Choice Click Listenner
                for (i = 0; i < choiceLayouts.size(); i++) {
                    choiceLayouts.get(i).setOnClickListener(new ChoiceClickListener(this, i, choiceLayouts));
                }

                CardView card_questionImage = (CardView) view.findViewById(R.id.card_questionImage);
                ShapeableImageView img_question = (ShapeableImageView) view.findViewById(R.id.img_question);
                String imageFile = choiceSet.image;
                // A question image needs the same non-empty, not 'Null', named-.jpg form as a
                // choice image; otherwise both the image and its card are hidden and the text
                // question is used instead.
                if (imageFile != null && !imageFile.equals("")) {
                    if (!imageFile.equals("") && !imageFile.equals("Null") && imageFile.lastIndexOf(".jpg") > 0) {
                        img_question.setVisibility(View.VISIBLE);
                        imageFile = imageFile.substring(0, imageFile.lastIndexOf(".jpg"));
                        BaseActivity.loadWordImage(activity, imageFile, 1, img_question);
                    } else {
                        img_question.setVisibility(View.GONE);
                        card_questionImage.setVisibility(View.GONE);
                    }
                } else {
                    img_question.setVisibility(View.GONE);
                    card_questionImage.setVisibility(View.GONE);
                }

                ImageView img_speakChoicesQuestion = (ImageView) view.findViewById(R.id.img_speakChoicesQuestion);
                SelectableTextView txt_question = (SelectableTextView) view.findViewById(R.id.txt_question);
                // Image visibility decides the question form: with an image the text and speaker
                // are hidden, and without one the question text is rendered.
                if (img_question.getVisibility() == View.VISIBLE) {
                    //Image question
                    txt_question.setVisibility(View.GONE);
                    img_speakChoicesQuestion.setVisibility(View.GONE);
                } else {
                    //Text question
                    String testType = choiceSet.question;
                    // Newlines become <br> because Html.fromHtml treats raw newlines as ordinary
                    // whitespace.
                    testType = testType.replaceAll("\n", "<br>");
                    txt_question.setText(Html.fromHtml(testType), TextView.BufferType.SPANNABLE);
                    // The speaker icon is also hidden when G.containsPersian is true for the
                    // question.
                    if (G.containsPersian(choiceSet.question)) {
                        img_speakChoicesQuestion.setVisibility(View.GONE);
                    }
                }

                // The flags below run after the image-or-text decision and can only hide views, so
                // each can override what was shown above.
                if (LearnEnglishTestActivity.questions.get(position).muted) {
                    txt_question.setVisibility(View.GONE);
                    img_speakChoicesQuestion.setVisibility(View.GONE);
                }

                if (LearnEnglishTestActivity.questions.get(position).hideQuestion) {
                    txt_question.setVisibility(View.GONE);
                    img_speakChoicesQuestion.setVisibility(View.GONE);
                }

                // A non-blank header replaces the localized default set earlier.
                if (!choiceSet.header.trim().equals("")) {
                    txt_header.setText(choiceSet.header);
                }


                if (choiceSet.hideQuestionText) {
                    txt_question.setVisibility(View.GONE);
                }

                if (choiceSet.hideSpeaker) {
                    img_speakChoicesQuestion.setVisibility(View.GONE);
                }

                // Hides only the text views; images and rows stay as they are.
                if (choiceSet.hideChoiceTexts) {
                    txt_choice1.setVisibility(View.GONE);
                    txt_choice2.setVisibility(View.GONE);
                    txt_choice3.setVisibility(View.GONE);
                    txt_choice4.setVisibility(View.GONE);
                }

                // For example, two choices give 2 and hide slots 3 and 4; INVISIBLE keeps their
                // space so the layout does not shift. An empty list hides all four, and more than
                // four choices give a negative value, so nothing is hidden.
                int emptyChoices = 4 - choices.size();
                if (emptyChoices > 0) {
                    switch (emptyChoices) {
                        case 4:
                            linear_choice1.setVisibility(View.INVISIBLE);
                            linear_choice2.setVisibility(View.INVISIBLE);
                            linear_choice3.setVisibility(View.INVISIBLE);
                            linear_choice4.setVisibility(View.INVISIBLE);
                            break;

                        case 3:
                            linear_choice2.setVisibility(View.INVISIBLE);
                            linear_choice3.setVisibility(View.INVISIBLE);
                            linear_choice4.setVisibility(View.INVISIBLE);
                            break;

                        case 2:
                            linear_choice3.setVisibility(View.INVISIBLE);
                            linear_choice4.setVisibility(View.INVISIBLE);
                            break;

                        case 1:
                            linear_choice4.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                break;
            }

            // Match meanings
            case 1: {
                view = inflater.inflate(R.layout.learn_english_match_meaning_item, null, false);
                TextView txt_testType = (TextView) view.findViewById(R.id.txt_testType);
                // matchingType 1 to 5 picks the instruction text; any other value leaves the
                // layout's default.
                int testType = LearnEnglishTestActivity.questions.get(position).matchingType;
                switch (testType) {
                    case 1:
                        txt_testType.setText(BaseActivity.getLocalizedString(activity, R.string.activity_learn_english_matching_type_1));
                        break;
                    case 2:
                        txt_testType.setText(BaseActivity.getLocalizedString(activity, R.string.activity_learn_english_matching_type_2));
                        break;
                    case 3:
                        txt_testType.setText(BaseActivity.getLocalizedString(activity, R.string.activity_learn_english_matching_type_3));
                        break;
                    case 4:
                        txt_testType.setText(BaseActivity.getLocalizedString(activity, R.string.activity_learn_english_matching_type_4));
                        break;
                    case 5:
                        txt_testType.setText(BaseActivity.getLocalizedString(activity, R.string.activity_learn_english_matching_type_5));
                        break;
                }

                FlowLayout flowLayout_top = (FlowLayout) view.findViewById(R.id.flowLayout_top);
                FlowLayout flowLayout_bottom = (FlowLayout) view.findViewById(R.id.flowLayout_bottom);

                int i;
                // q and a hold the two sides in pair order, and k and v map each side's text back
                // to its pair index; a text that appears in two pairs keeps only the later index
                // in its map.
                ArrayList<String> q = new ArrayList<>();
                ArrayList<String> a = new ArrayList<>();
                HashMap<String, Integer> k = new HashMap<>();
                HashMap<String, Integer> v = new HashMap<>();
                ArrayList<Integer> filledPairs = new ArrayList<>();
                ArrayList<Integer> filledBottomIndices = new ArrayList<>();
                // Copied into a new list, so the click listeners work on this snapshot rather than
                // on the question's own list.
                ArrayList<CategoryProgress.MatchPair> matches = new ArrayList<>(LearnEnglishTestActivity.questions.get(position).matchPairs);
                for (i = 0; i < matches.size(); i++) {
                    CategoryProgress.MatchPair matchPair = matches.get(i);
                    q.add(matchPair.first);
                    a.add(matchPair.second);
                    k.put(matchPair.first, i);
                    v.put(matchPair.second, i);
                }

                TextView txt_pageTitle = (TextView) view.findViewById(R.id.txt_pageTitle);
                txt_pageTitle.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_mix_and_match_tap_the_pairs_txt));
                String customTitle = LearnEnglishTestActivity.questions.get(position).title;
                // A non-blank custom title replaces the default title and hides the matching-type
                // line.
                if (!customTitle.trim().equals("")) {
                    txt_pageTitle.setText(customTitle);
                    txt_testType.setVisibility(View.GONE);
                }

                List<TextView> smallTvs = new ArrayList<>();
                List<TextView> bigTvs = new ArrayList<>();
                LayoutInflater inflater = LayoutInflater.from(activity);
                filledPairs.add(q.size());
                filledBottomIndices.add(0);
                // Both pills of pair i get the tag String i, so matching pills share a tag; for
                // example, the third pair's two pills are both tagged '2'.
                for (i = 0; i < q.size(); i++) {
                    TextView smallTv = (TextView) inflater.inflate(R.layout.mix_and_match_pill, null, false);
                    smallTv.setTag(i + "");
                    // The regex drops anything between < and >, then Html.fromHtml(...).toString()
                    // turns the remaining entities into plain characters; for example, '<b>tea
                    // &amp; milk</b>' becomes 'tea & milk'.
                    String smallTvText = q.get(i).replaceAll("\\<[^>]*>", "");
                    smallTv.setText(Html.fromHtml(smallTvText).toString());
                    smallTvs.add(smallTv);

                    TextView bigTv = (TextView) inflater.inflate(R.layout.mix_and_match_pill, null, false);
                    bigTv.setTag(i + "");
                    String bigTvText = a.get(i).replaceAll("\\<[^>]*>", "");
                    bigTv.setText(Html.fromHtml(bigTvText).toString());
                    bigTvs.add(bigTv);
                }

                // Each row is shuffled on its own, so pairs do not line up by position.
                Collections.shuffle(smallTvs);
                for (i = 0; i < smallTvs.size(); i++) {
                    TextView viewToAdd = smallTvs.get(i);
                    ViewGroup.MarginLayoutParams marginLayoutParms = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marginLayoutParms.setMargins(20, 15, 20, 15);
                    viewToAdd.setLayoutParams(marginLayoutParms);
                    flowLayout_top.addView(viewToAdd);
                    // Side 1 marks a top-row pill; the bottom row below passes 2.
                    viewToAdd.setOnClickListener(new PillClickListener(this, 1, position, matches, k, v));
                }

                Collections.shuffle(bigTvs);
                for (i = 0; i < bigTvs.size(); i++) {
                    TextView viewToAdd = bigTvs.get(i);
                    ViewGroup.MarginLayoutParams marginLayoutParms = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marginLayoutParms.setMargins(20, 15, 20, 15);
                    viewToAdd.setLayoutParams(marginLayoutParms);

                    flowLayout_bottom.addView(viewToAdd);
                    viewToAdd.setOnClickListener(new PillClickListener(this, 2, position, matches, k, v));
                }
                break;
            }

            // Translate and sort the phrase
            case 5: {
                view = inflater.inflate(R.layout.learn_english_hear_and_place_words_item, null, false);
                // G.toSearchText is applied to the sentence before it is split into word pills.
                String testSentence = G.toSearchText(LearnEnglishTestActivity.questions.get(position).phrase.sentence);
                // The alternate layout is used when G.containsPersian is true for the processed
                // sentence.
                if (G.containsPersian(testSentence)) {
                    view = inflater.inflate(R.layout.learn_english_hear_and_place_words_item_f, null, false);
                }

                FlowLayout flowLayout_top_h = (FlowLayout) view.findViewById(R.id.flowLayout_top);
                FlowLayout flowLayout_bottom_h = (FlowLayout) view.findViewById(R.id.flowLayout_bottom);
                String questionSentence = LearnEnglishTestActivity.questions.get(position).phrase.meaning;
                SelectableTextView txt_persianPhrase = (SelectableTextView) view.findViewById(R.id.txt_persianPhrase);
                txt_persianPhrase.setText(Html.fromHtml(questionSentence), TextView.BufferType.SPANNABLE);

                RelativeLayout relative_speakers = (RelativeLayout) view.findViewById(R.id.relative_speakers);
                relative_speakers.setVisibility(View.GONE);

                TextView txt_pageTitle_h = (TextView) view.findViewById(R.id.txt_pageTitle);
                txt_pageTitle_h.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_translate_and_sort_phrase));
                // All words start in the bottom row; syncWordRows then wires the clicks and resets
                // the answer for the still-empty top row.
                addShuffledWords(testSentence, flowLayout_bottom_h);
                syncWordRows(flowLayout_top_h, flowLayout_bottom_h);
                break;
            }

            // Listen and sort the phrase
            case 6: {
                // Same word-ordering setup as case 5, but without the meaning text and always with
                // the default layout.
                view = inflater.inflate(R.layout.learn_english_hear_and_place_words_item, null, false);
                SelectableTextView txt_persianPhrase_d = (SelectableTextView) view.findViewById(R.id.txt_persianPhrase);
                RelativeLayout relative_speakers_d = (RelativeLayout) view.findViewById(R.id.relative_speakers);
                txt_persianPhrase_d.setVisibility(View.GONE);

                FlowLayout flowLayout_top_d = (FlowLayout) view.findViewById(R.id.flowLayout_top);
                FlowLayout flowLayout_bottom_d = (FlowLayout) view.findViewById(R.id.flowLayout_bottom);

                String testSentence_d = G.toSearchText(LearnEnglishTestActivity.questions.get(position).phrase.sentence);

                TextView txt_pageTitle_d = (TextView) view.findViewById(R.id.txt_pageTitle);
                txt_pageTitle_d.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_listen_and_sort_phrase));
                addShuffledWords(testSentence_d, flowLayout_bottom_d);
                syncWordRows(flowLayout_top_d, flowLayout_bottom_d);

                // Muted or hidden-question pages drop the speaker row and show the phrase's own
                // title instead of the instruction.
                if (LearnEnglishTestActivity.questions.get(position).muted) {
                    relative_speakers_d.setVisibility(View.GONE);
                    txt_pageTitle_d.setText(LearnEnglishTestActivity.questions.get(position).phrase.title);
                }

                if (LearnEnglishTestActivity.questions.get(position).hideQuestion) {
                    relative_speakers_d.setVisibility(View.GONE);
                    txt_pageTitle_d.setText(LearnEnglishTestActivity.questions.get(position).phrase.title);
                }
                break;
            }

            // Unscramble the words
            case 9: {
                // Unscramble uses its own layout and the unscramble sentence, with no speaker or
                // meaning handling.
                view = inflater.inflate(R.layout.unscramble_place_words_item, null, false);
                FlowLayout flowLayout_top_u = (FlowLayout) view.findViewById(R.id.flowLayout_top);
                FlowLayout flowLayout_bottom_u = (FlowLayout) view.findViewById(R.id.flowLayout_bottom);
                String sortQuestion = G.toSearchText(LearnEnglishTestActivity.questions.get(position).unscramble.sentence);
                TextView txt_pageTitle_u = (TextView) view.findViewById(R.id.txt_pageTitle);
                txt_pageTitle_u.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_unscramble));
                addShuffledWords(sortQuestion, flowLayout_bottom_u);
                syncWordRows(flowLayout_top_u, flowLayout_bottom_u);
                break;
            }

            // Put the words in the phrase
            case 10: {
                CategoryProgress.PhraseItem phrase = LearnEnglishTestActivity.questions.get(position).phraseItem;
                // The body's newlines become <br/>, and clickScript is appended after the body so
                // the script can find spans inserted later.
                String htmlScript =
                        "<body style='" + "line-height:1.7em; font-size:1.1em;" + "'>"
                                + phrase.body.replaceAll("\n", "<br/>")
                        + "<body/>" + clickScript;

                String seperatedAddeds = phrase.extraWords;
                String additionalPharase = phrase.questionText;

                view = inflater.inflate(R.layout.learn_english_put_right_answers_item, null, false);
                FlowLayout flowLayout_bottom_com = (FlowLayout) view.findViewById(R.id.flowLayout_bottom);
                // Position-keyed entries in the activity's static maps let later clicks, which
                // only know currentIndex, find this page's pill row and WebView.
                LearnEnglishTestActivity.pendingViews.put(position, flowLayout_bottom_com);

                TextView txt_questionText_com = (TextView) view.findViewById(R.id.txt_questionText);
                // A non-empty question text is shown and replaces the generic instruction line,
                // which is hidden further down.
                if (additionalPharase.equals("")) {
                    txt_questionText_com.setVisibility(View.GONE);
                } else {
                    txt_questionText_com.setText(additionalPharase);
                }

                WebView web_englishText_com = (WebView) view.findViewById(R.id.web_englishText);
                LearnEnglishTestActivity.webViews.put(position, web_englishText_com);
                // Colour 0 is fully transparent, so the page background shows through the WebView.
                web_englishText_com.setBackgroundColor(0);

                TextView txt_testType_com = (TextView) view.findViewById(R.id.txt_testType);
                txt_testType_com.setText(R.string.txt_put_words_in_phrase);
                if (!additionalPharase.equals("")) {
                    txt_testType_com.setVisibility(View.GONE);
                }

                ImageView img_question = (ImageView) view.findViewById(R.id.img_question);
                // The image path follows the same non-empty, not 'Null', named-.jpg rule as the
                // choice images.
                String imageFile = phrase.image.trim();
                if (imageFile != null
                        && !imageFile.equals("")
                        && !imageFile.equals("no-image.jpg")) {
                    if (!imageFile.equals("") && !imageFile.equals("Null") && imageFile.lastIndexOf(".jpg") > 0) {
                        // Image Exists
                        img_question.setVisibility(View.VISIBLE);
                        imageFile = imageFile.substring(0, imageFile.lastIndexOf(".jpg"));
                        BaseActivity.loadWordImage(activity, imageFile, 1, img_question);
                    } else {
                        // Word have'nt any image
                        img_question.setVisibility(View.GONE);
                    }
                } else {
                    // Word have'nt any image
                    img_question.setVisibility(View.GONE);
                }

                // Flow Pills
                FlowLayout flowLayout_bottom = (FlowLayout) view.findViewById(R.id.flowLayout_bottom);
                // Replace each ((word)) with a blank and collect the words
                ArrayList<String> wordsInPhrase = new ArrayList<>();
                // Example: 'I ((am)) here' becomes 'I ....... here' with 'am' collected; each pass
                // removes the first (( and the next )) after it.
                String tmp = new String(htmlScript);
                // The loop ends when no marker is left, or through the break when an opening has
                // no later closing or only a stray closing remains.
                while (tmp.contains("((") || tmp.contains("))")) {
                    int beginIndex = tmp.indexOf("((");
                    // The closing "))" is looked for after the opening "((", so a "))" earlier in
                    // the text is left as it is.
                    int endIndex = tmp.indexOf("))", beginIndex);

                    if (beginIndex > -1 && endIndex > -1) {
                        String newHtml = tmp;
                        String first = newHtml.substring(0, beginIndex);
                        // endIndex + 2 and beginIndex + 2 skip the two marker characters, so
                        // pillWord is only the text between them.
                        String second = newHtml.substring(endIndex + 2, newHtml.length());
                        String pillWord = newHtml.substring(beginIndex + 2, endIndex);
                        wordsInPhrase.add(pillWord);
                        tmp = first + blankMarker + second;
                    } else {
                        break;
                    }
                }

                // The placeholder version becomes the page's stored HTML; every later edit reads
                // and rewrites this entry.
                LearnEnglishTestActivity.htmlScripts.put(position, tmp);
                // JavaScript is not turned on for this first load; addWordPill and JsBridge enable
                // it when they reload the page.
                web_englishText_com.loadDataWithBaseURL(null, LearnEnglishTestActivity.htmlScripts.get(position), "text/html", "utf-8", null);

                // Extra words are split on single spaces and mixed in as pills that have no blank
                // of their own.
                if (!seperatedAddeds.trim().equals("")) {
                    String[] addeds = seperatedAddeds.split(" ");
                    for (String added : addeds) {
                        wordsInPhrase.add(added);
                    }
                }

                Collections.shuffle(wordsInPhrase);
                for (String word : wordsInPhrase) {
                    addWordPill(word, flowLayout_bottom);
                }
                break;
            }

            // Pronunciation tests
            case 3:
            case 4: {
                view = inflater.inflate(R.layout.learn_english_pronunciation_test_item, null, false);
                final int exercice = LearnEnglishTestActivity.questions.get(position).type;

                TextView txt_lastPronounced_p = (TextView) view.findViewById(R.id.txt_lastPronounced);
                // The tag combines a fixed prefix with the position, giving each pronunciation
                // page a distinct tag for this view.
                txt_lastPronounced_p.setTag("txt_lastPronounced_" + position);

                TextView txt_pageTitle_p = (TextView) view.findViewById(R.id.txt_pageTitle);
                SelectableTextView txt_phrase_p = (SelectableTextView) view.findViewById(R.id.txt_phrase);
                LinearLayout linear_topView = (LinearLayout) view.findViewById(R.id.linear_topView);

                // Muted and hidden-question pages both hide the phrase and the top row.
                if (LearnEnglishTestActivity.questions.get(position).muted) {
                    txt_phrase_p.setVisibility(View.GONE);
                    linear_topView.setVisibility(View.GONE);
                }

                if (LearnEnglishTestActivity.questions.get(position).hideQuestion) {
                    txt_phrase_p.setVisibility(View.GONE);
                    linear_topView.setVisibility(View.GONE);
                }

                // Ordinal 3 shows the meaning; ordinal 4 shows the sentence passed through
                // G.stripHtml and G.toSpanWords.
                switch (ExerciseTypes.ordinal(exercice)) {
                    case 3:
                        txt_pageTitle_p.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_pronunciation_test_p_to_e));
                        txt_phrase_p.setText(Html.fromHtml(G.stripHtml(LearnEnglishTestActivity.questions.get(position).phrase.meaning, true)), TextView.BufferType.SPANNABLE);
                        break;

                    case 4:
                        txt_pageTitle_p.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_pronunciation_test_e_to_e));
                        String spannedWords = G.toSpanWords(G.stripHtml(LearnEnglishTestActivity.questions.get(position).phrase.sentence, false));
                        txt_phrase_p.setText(Html.fromHtml(spannedWords), TextView.BufferType.SPANNABLE);
                        break;
                }

                String customTitle_p = LearnEnglishTestActivity.questions.get(position).phrase.title;
                // A non-empty phrase title replaces the localized title for both ordinals.
                if (!customTitle_p.equals("")) {
                    txt_pageTitle_p.setText(customTitle_p);
                }
                break;
            }

            default:
                break;
        }

        if (view != null) {
            container.addView(view, 0);
        }
        // The view itself is the page key that isViewFromObject compares against.
        return view;
    }

    /**
     * Adds a pill for one word to the given row; tapping it fills the first blank of the current
     * page's HTML with that word.
     */
    public final void addWordPill(String pillWord, FlowLayout flowLayout) {
        TextView tv = (TextView) inflater.inflate(R.layout.mix_and_match_pill, null, false);
        // Same tag stripping and entity decoding as the matching pills.
        String tvText = pillWord.replaceAll("\\<[^>]*>", "");
        tv.setText(Html.fromHtml(tvText).toString());

        ViewGroup.MarginLayoutParams marginLayoutParms = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParms.setMargins(20, 15, 20, 15);
        tv.setLayoutParams(marginLayoutParms);
        flowLayout.addView(tv);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Works on LearnEnglishTestActivity.currentIndex, not on the page the pill was
                // built for, so it edits whichever page is current when tapped.
                String testSentence = LearnEnglishTestActivity.htmlScripts.get(LearnEnglishTestActivity.currentIndex);
                // With no blank left, a toast is shown and nothing changes.
                if (!testSentence.contains(blankMarker)) {
                    CharSequence message = BaseActivity.getLocalizedString(activity, R.string.txt_put_words_in_phrase_cant_add_more_word);
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(activity, message, duration);
                    toast.show();
                    return;
                }

                spanIdCounter = spanIdCounter + 1;
                final String pilltext = blankMarker;
                String pillText = tv.getText().toString();
                String oldText = new String(testSentence);
                // Only the first placeholder is replaced; for example, with 'I ....... a .......'
                // and the pill 'am', the text becomes 'I <font ... id='n'>am</font> a .......'.
                int start = testSentence.indexOf(pilltext);
                int end = pilltext.length() + start;
                if (start > -1 && end > -1) {
                    String newHtml = oldText;
                    String first = newHtml.substring(0, start);
                    String second = newHtml.substring(end, newHtml.length());
                    newHtml = first + "<font " + spanStyle + " id='" + spanIdCounter + "'>" + pillText + "</font>" + second;
                    oldText = newHtml;
                }

                String htmlString = oldText;
                LearnEnglishTestActivity.htmlScripts.put(LearnEnglishTestActivity.currentIndex, htmlString);
                WebView thisWebView = LearnEnglishTestActivity.webViews.get(LearnEnglishTestActivity.currentIndex);
                // The reload enables JavaScript and registers a fresh JsBridge under the name
                // Android, which clickScript calls, so tapping an inserted span can send the word
                // back.
                thisWebView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
                thisWebView.getSettings().setJavaScriptEnabled(true);
                thisWebView.setWebChromeClient(new WebChromeClient());
                thisWebView.addJavascriptInterface(new JsBridge(), "Android");

                FlowLayout flowLayout_bottom = LearnEnglishTestActivity.pendingViews.get(LearnEnglishTestActivity.currentIndex);
                // The pill is removed from the current page's stored row; JsBridge creates a new
                // one if the word is taken back.
                flowLayout_bottom.removeView(tv);

                // Check is completed or not
                htmlString = htmlString.substring(0, htmlString.indexOf("<script>"));
                // Html.fromHtml drops the tags, so spokenAnswer holds the readable sentence with
                // inserted words, and the answer counts as selected only when no placeholder
                // remains.
                String strippedString = Html.fromHtml(htmlString).toString().trim();
                LearnEnglishTestActivity.spokenAnswer = strippedString;
                if (!strippedString.contains(blankMarker)) {
                    // Completed
                    LearnEnglishTestActivity.setAnswerSelected(true);
                } else {
                    // Not completed yet
                    LearnEnglishTestActivity.setAnswerSelected(false);
                }
            }
        });
    }

    /**
     * Adds the given pills to a row with the same margins as the matching page, giving each one a
     * PillClickListener with the supplied side value, pair list and lookup maps.
     */
    public final void addMatchingPills(
            int position, final ArrayList<CategoryProgress.MatchPair> matches, final HashMap<String, Integer> k,
            final HashMap<String, Integer> v, FlowLayout parent_flowLayout,
            ArrayList<TextView> pills, final int parentTop
    ) {
        for (int i = 0; i < pills.size(); i++) {
            TextView viewToAdd = pills.get(i);
            ViewGroup.MarginLayoutParams marginLayoutParms = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginLayoutParms.setMargins(20, 15, 20, 15);
            viewToAdd.setLayoutParams(marginLayoutParms);
            parent_flowLayout.addView(viewToAdd);
            viewToAdd.setOnClickListener(new PillClickListener(this, parentTop, position, matches, k, v));
        }
    }

    /**
     * Arrays.asList wraps the array itself, so shuffling the list reorders sorts and the loop sees
     * the shuffled order; splitting on single spaces makes every token a pill, including an empty
     * one from a doubled space.
     */
    public final void addShuffledWords(String words, FlowLayout flowLayout_bottom) {
        String[] sorts = words.split(" ");
        Collections.shuffle(Arrays.asList(sorts));
        for (String q : sorts) {
            flowLayout_bottom.addView(createPill(q));
        }
    }

    /**
     * Builds an unattached pill with fixed margins and padding; it uses the inflater field, so
     * instantiateItem must have run first.
     */
    public final TextView createPill(CharSequence text) {
        TextView viewToAdd = (TextView) inflater.inflate(R.layout.mix_and_match_pill, null, false);
        ViewGroup.MarginLayoutParams marginLayoutParms = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParms.setMargins(20, 15, 20, 15);
        viewToAdd.setPadding(30, 15, 30, 15);
        viewToAdd.setLayoutParams(marginLayoutParms);
        viewToAdd.setText(text);
        return viewToAdd;
    }

    /**
     * Rebuilds the click handlers and answer state of a word-ordering page; it runs after every
     * move and re-attaches listeners to all pills in both rows.
     */
    public final void syncWordRows(final FlowLayout flowLayout_top, final FlowLayout flowLayout_bottom) {
        List<View> topViews = new ArrayList<>();
        List<View> bottomViews = new ArrayList<>();

        // userAnswer is rebuilt from scratch as the top-row pill texts joined by single spaces;
        // for example, pills 'I' and 'am' give 'I am'.
        LearnEnglishTestActivity.userAnswer = "";

        int size = flowLayout_top.getChildCount();
        for (int i = 0; i < size; i++) {
            TextView nextTextView = (TextView) flowLayout_top.getChildAt(i);
            String p = nextTextView.getText().toString();
            // If G.containsPersian is true for any top pill, both rows switch to right-to-left;
            // nothing here switches them back.
            if (G.containsPersian(p)) {
                // RTL mode
                flowLayout_top.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                flowLayout_bottom.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            topViews.add(nextTextView);
            final TextView pill = nextTextView;
            nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // While autoAdvance is set, taps are ignored; otherwise a new pill with the
                    // same text goes to the end of the other row, the old one is removed, and the
                    // new pill gets its listener from the recursive syncWordRows call.
                    if (!LearnEnglishTestActivity.autoAdvance) {
                        TextView newPill = createPill(pill.getText());
                        flowLayout_top.removeView(pill);
                        flowLayout_bottom.addView(newPill);
                        syncWordRows(flowLayout_top, flowLayout_bottom);
                    }
                }
            });

            if (i != 0) {
                LearnEnglishTestActivity.userAnswer += " ";
            }
            LearnEnglishTestActivity.userAnswer += nextTextView.getText();
        }

        size = flowLayout_bottom.getChildCount();
        // The answer counts as selected whenever at least one word is in the top row, not only
        // when all words are placed.
        if (flowLayout_top.getChildCount() > 0) {
            LearnEnglishTestActivity.setAnswerSelected(true);
        } else {
            LearnEnglishTestActivity.setAnswerSelected(false);
        }
        for (int i = 0; i < size; i++) {
            TextView nextTextView = (TextView) flowLayout_bottom.getChildAt(i);
            bottomViews.add(nextTextView);
            nextTextView.setEnabled(true);
            final TextView pill = nextTextView;

            nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Mirror of the top-row handler: moves a copy of the pill from the bottom row
                    // to the end of the top row, then resyncs.
                    if (!LearnEnglishTestActivity.autoAdvance) {
                        TextView newPill = createPill(pill.getText());
                        flowLayout_bottom.removeView(pill);
                        flowLayout_top.addView(newPill);
                        syncWordRows(flowLayout_top, flowLayout_bottom);
                    }
                }
            });
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view as its key, so a page matches only its own view.
        return view.equals(o);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Finishes a comparison of currentView and lastSelectedView: on a correct match it may pass a
     * text to BaseActivity.postDelayedDefault and clears both backgrounds, and on a wrong one both
     * get the neutral pill background.
     */
    public final void markResult(int position, boolean isCorrect) {
        if (isCorrect) {
            String data;
            // lastSelectedView's text wins when G.containsPersian is false for it; otherwise
            // currentView's text is used, or an empty string when both are flagged. For example,
            // current 'apple' with a flagged last selection gives 'apple'.
            data = !G.containsPersian(currentView.getText().toString()) ? currentView.getText().toString() : "";
            data = !G.containsPersian(lastSelectedView.getText().toString()) ? lastSelectedView.getText().toString() : data;
            // Muted questions skip the call.
            if (!LearnEnglishTestActivity.questions.get(position).muted) {
                BaseActivity.postDelayedDefault(data);
            }

            currentView.setBackground(null);
            lastSelectedView.setBackground(null);
        } else {
            currentView.setBackgroundResource(R.drawable.bg_round_pill_neutral);
            lastSelectedView.setBackgroundResource(R.drawable.bg_round_pill_neutral);
        }
        // Both pills get the light text colour in either case.
        currentView.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
        lastSelectedView.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
        // Clearing the selection means the next call needs a newly selected pill; answered records
        // that a result was shown.
        lastSelectedView = null;
        selectedIndex = 0;
        answered = true;
    }

    /**
     * Object exposed to the page's JavaScript as Android; its only method is the one clickScript
     * calls when an inserted span is tapped.
     */
    public final class JsBridge {
        @JavascriptInterface
        public void spanClicked(final String word, final String spannedId) {
            // JavaScript interface calls arrive off the UI thread, so all view and WebView work is
            // posted to it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The word goes back as a pill in the current page's row before its span is
                    // removed.
                    addWordPill(word, LearnEnglishTestActivity.pendingViews.get(LearnEnglishTestActivity.currentIndex));
                    String currentScript = LearnEnglishTestActivity.htmlScripts.get(LearnEnglishTestActivity.currentIndex);
                    // The tag is rebuilt exactly as addWordPill wrote it, from spanStyle, the
                    // trimmed id and the trimmed word; replace then swaps every identical
                    // occurrence for blankMarker, and because ids are distinct that is normally
                    // one span.
                    String removableHtml =
                            "<font " + spanStyle + " id='" + spannedId.trim() + "'>"
                                    + word.trim()
                            + "</font>";
                    String newScript = currentScript.replace(removableHtml, blankMarker);
                    LearnEnglishTestActivity.htmlScripts.put(LearnEnglishTestActivity.currentIndex, newScript);
                    WebView thisWebView = LearnEnglishTestActivity.webViews.get(LearnEnglishTestActivity.currentIndex);
                    thisWebView.loadDataWithBaseURL(null, newScript, "text/html", "utf-8", null);
                    thisWebView.getSettings().setJavaScriptEnabled(true);
                    thisWebView.setWebChromeClient(new WebChromeClient());
                    thisWebView.addJavascriptInterface(new JsBridge(), "Android");
                    // A blank has reopened, so the answer is marked as not selected.
                    LearnEnglishTestActivity.setAnswerSelected(false);
                }
            });
        }
    }
}
