/*
 * Shows the game picker, made up of three pulsing game icons, a username editor and a button to
 * the high-score list. Each icon stores its own value in the shared static selectedGame and opens
 * a dialog. The click listeners in callbacks take over from there, and openSelectedGame maps
 * gameMode and selectedGame to the activity to start. onCreate scans WordRepository.allWords once
 * to set hasShortPhrase, which showModeDialog reads to enable or grey out the Leitner option.
 * onResume resets selectedGame to 4.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import model.WordRepository;
import model.Word;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import callbacks.ChangeUserNameClickListener;
import app.leitner.callbacks.DialogDismissListener;
import callbacks.EnglishToEnglishClickListener;
import callbacks.HighScoreModeClickListener;
import callbacks.LeitnerModeClickListener;
import app.leitner.callbacks.NoWordsClickListener;
import callbacks.PersianToEnglishClickListener;

import util.AppSettings;

import util.ExerciseTypes;

public class ChooseGamesActivity extends BaseActivity {

    public static final int DEFAULT_MODE = 0;
    public ImageView hangmanImage;
    public ImageView wordSearchImage;
    public ImageView spellingBeeImage;
    public TextView userNameText;
    /**
     * True when at least one word contains only letters and spaces and has fewer than four
     * space-separated parts.
     */
    public boolean hasShortPhrase = false;
    public ProgressBar progressBar;

    /**
     * Chooses the target activity from gameMode and selectedGame through
     * ExerciseTypes.ordinal. If no case matches, i stays null and is still passed to
     * startActivity.
     */
    public static void openSelectedGame(ChooseGamesActivity callerActivity) {

        Intent i = null;

        // Ordinal 0 chooses a game by selectedGame, and ordinal 1 always opens
        // StatisticBooksActivity. The intents use the application context but are started through
        // callerActivity.
        switch (ExerciseTypes.ordinal(BaseActivity.gameMode)) {
            case 0:
                switch (ExerciseTypes.ordinal(selectedGame)) {
                    case 0:
                        i = new Intent(G.appContext, HangmanGameActivity.class);
                        break;

                    case 1:
                        i = new Intent(G.appContext, WordSearchActivity.class);
                        break;

                    case 2:
                        i = new Intent(G.appContext, SpellingBeeGameActivity.class);
                        break;
                }
                break;
            case 1:
                i = new Intent(G.appContext, StatisticBooksActivity.class);
                break;
        }
        callerActivity.startActivity(i);
    }

    /**
     * The dialog is created before its listeners are attached so each listener can be handed the
     * same dialog instance.
     */
    public static void showModeDialog(final ChooseGamesActivity callerActivity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity);
        AlertDialog dialog = builder.create();
        LayoutInflater inflater = callerActivity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_choose_game_mode, null, false);
        dialog.setView(dialogLayout);

        TextView selectPromptTitle = (TextView) dialogLayout.findViewById(R.id.txt_selectGameMode);
        // The captions are localized through the shared currentActivity rather than
        // callerActivity.
        selectPromptTitle.setText(getLocalizedString(currentActivity, R.string.games_activity_txt_select_game_mode));

        TextView selectHighScoreCaption = (TextView) dialogLayout.findViewById(R.id.txt_beTheChamp);
        selectHighScoreCaption.setText(getLocalizedString(currentActivity, R.string.games_activity_champ_mode));

        TextView selectListCaption = (TextView) dialogLayout.findViewById(R.id.txt_selectListMode);
        selectListCaption.setText(getLocalizedString(currentActivity, R.string.games_activity_leitner_mode));

        CardView chooseLeitnerMode = (CardView) dialogLayout.findViewById(R.id.card_chooseLeitnerMode);
        LinearLayout lLayout = (LinearLayout) dialogLayout.findViewById(R.id.linear_chooseLeitnerMode);

        CardView chooseHighScoreMode = (CardView) dialogLayout.findViewById(R.id.card_chooseHighScoreMode);

        chooseHighScoreMode.setOnClickListener(new HighScoreModeClickListener(callerActivity, dialog));
        // Without a short phrase the Leitner card gets a light gray background and
        // NoWordsClickListener. Otherwise it gets LeitnerModeClickListener and a white background.
        if (!callerActivity.hasShortPhrase) {
            lLayout.setBackgroundColor(Color.LTGRAY);
            chooseLeitnerMode.setOnClickListener(new NoWordsClickListener());
        } else {
            chooseLeitnerMode.setOnClickListener(new LeitnerModeClickListener(callerActivity, dialog));
            lLayout.setBackgroundColor(Color.WHITE);
        }

        dialog.show();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_games);

        hangmanImage = (ImageView) findViewById(R.id.img_goToHangmanGame);
        spellingBeeImage = (ImageView) findViewById(R.id.img_goToSpellingBeeGame);
        wordSearchImage = (ImageView) findViewById(R.id.img_goToWordSearchGame);

        progressBar = (ProgressBar) findViewById(R.id.progress_changeUserName);
        userNameText = (TextView) findViewById(R.id.txt_userName);
        // The greeting is the localized welcome text, a space and the current userName.
        userNameText.setText(getLocalizedString(G.appContext, R.string.games_activity_welcome_text) + " " + userName);

        TextView instructText = (TextView) findViewById(R.id.txt_instructions);
        instructText.setText(getLocalizedString(G.appContext, R.string.games_activity_high_score_instruction));

        ImageView changeUserName = (ImageView) findViewById(R.id.img_changeUserName);

        changeUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseGamesActivity.this);
                alertDialogBuilder.setTitle("Change Username (max 20 characters)");
                // When AppSettings.language is "fa", the English title is replaced by a fixed
                // alternate title.
                if (AppSettings.language.equals("fa"))
                    alertDialogBuilder.setTitle("\u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc (\u062d\u062f\u0627\u06a9\u062b\u063120 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631)");

                LinearLayout parent = new LinearLayout(ChooseGamesActivity.this);

                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // setMargins takes pixels, so these insets do not scale with screen density.
                lps.setMargins(100, 60, 100, 0);
                final EditText userInput = new EditText(ChooseGamesActivity.this);

                userInput.setText(userName);
                userInput.setTextSize(14);
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                userInput.requestFocus();
                // The 20-character cap matches the limit stated in the dialog title.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                userInput.setLayoutParams(lps);

                parent.addView(userInput);
                alertDialogBuilder.setView(parent);

                // The confirm listener receives the EditText so it can read the new name when
                // pressed.
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.btn_confirm), new ChangeUserNameClickListener(ChooseGamesActivity.this, userInput));
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogDismissListener());

                Dialog userNameDialog = alertDialogBuilder.create();
                // Set on the window before show so the keyboard opens together with the dialog.
                userNameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                userNameDialog.show();
            }
        });

        ImageView bookImage = (ImageView) findViewById(R.id.img_speak);

        // The img_speak icon opens the high-score list.
        bookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.appContext, HighScoresActivity.class);
                startActivity(i);
            }
        });

        // Staggered delays of 0, 500 and 1000 ms keep the three icons out of step. The repeat
        // count YoYo.INFINITE makes the pulse run indefinitely in practice.
        YoYo.with(Techniques.Pulse).duration(1500).delay(500).repeat(YoYo.INFINITE).playOn(hangmanImage);
        YoYo.with(Techniques.Pulse).duration(1500).delay(1000).repeat(YoYo.INFINITE).playOn(spellingBeeImage);
        YoYo.with(Techniques.Pulse).duration(1500).repeat(YoYo.INFINITE).playOn(wordSearchImage);

        hangmanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each game icon sets its own selectedGame value before a dialog opens; onResume
                // puts it back to 4.
                selectedGame = 1;
                showModeDialog(ChooseGamesActivity.this);
            }
        });

        wordSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Word search skips the mode dialog and opens a difficulty dialog directly.
                selectedGame = 2;

                AlertDialog.Builder builder = new AlertDialog.Builder(ChooseGamesActivity.this);
                AlertDialog dialog = builder.create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_choose_game_difficulty, null, false);
                dialog.setView(dialogLayout);
                TextView easyText = (TextView) dialogLayout.findViewById(R.id.txt_easyMode);
                TextView hardText = (TextView) dialogLayout.findViewById(R.id.txt_hardMode);

                ImageView easyImage = (ImageView) dialogLayout.findViewById(R.id.img_easyMode);
                ImageView hardImage = (ImageView) dialogLayout.findViewById(R.id.img_hardMode);

                LinearLayout persianToEnglishMode = (LinearLayout) dialogLayout.findViewById(R.id.linear_choosePTOE);
                LinearLayout englishToEnglishMode = (LinearLayout) dialogLayout.findViewById(R.id.linear_chooseETOE);

                // Each direction option gets its own listener, holding this activity and the
                // dialog.
                persianToEnglishMode.setOnClickListener(new PersianToEnglishClickListener(ChooseGamesActivity.this, dialog));
                englishToEnglishMode.setOnClickListener(new EnglishToEnglishClickListener(ChooseGamesActivity.this, dialog));

                dialog.show();
            }
        });

        spellingBeeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedGame = 3;
                showModeDialog(ChooseGamesActivity.this);
            }
        });

        // Stops at the first match. "ice cream" passes with two parts, "well-known" fails the
        // letters-and-spaces pattern, and "a b c d" fails with four parts.
        for (Word word : WordRepository.allWords) {
            String englishWord = word.getWord().trim();
            String[] split = englishWord.split(" ");
            if (word.getWord().matches("[a-zA-Z ]+") && split.length < 4) {
                hasShortPhrase = true;
                break;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resetting here means a value from an earlier icon tap does not survive a return to this
        // screen.
        selectedGame = 4;
    }
}
