package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.WordRepository;

/**
 * Lists the Leitner tests. A test takes its words from WordRepository.allWords, which here become the
 * words in the Leitner box; the tapped button's tag is the test mode (testMode).
 */
public class ChoseTestActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_test);
    }

    public void startTest(View v) {
        // Reloaded each time a test starts, so the test sees the box as it is now.
        WordRepository.allWords = WordRepository.counter.get().findAll();
        // Every test button's tag must be a numeric string, or parseInt throws.
        testMode = Integer.parseInt((String) v.getTag());
        int id = v.getId();
        // Both mix-and-match buttons open the same screen; any button not listed opens the choices
        // test.
        Class<?> test = id == R.id.btn_mixAndMatchPersian || id == R.id.btn_mixAndMatchEnglish ? MixAndMatchTestActivity.class
                : id == R.id.btn_pronunciationTest ? PronunciationTestActivity.class
                : id == R.id.btn_listenAndReorderTest ? ListenAndReorderPhraseTestActivity.class
                : id == R.id.btn_translateSentenceTest ? TranslateSentencePToETestActivity.class
                : ChoicesTestActivity.class;
        startActivity(new Intent(this, test));
    }
}
