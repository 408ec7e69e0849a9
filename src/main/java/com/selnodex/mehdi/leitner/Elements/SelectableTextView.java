/*
 * Turns a short tap on text into a dictionary lookup. On a quick ACTION_UP it expands the tapped
 * character offset out to the word between spaces or line breaks, trims punctuation and digits,
 * and lowercases the result. It then searches Realm for that exact `Word`, and if none is found it
 * tries suffix-stripped base forms. A match stores its id in `WordRepository.selectedWordId` and
 * opens a `WordCardBottomSheet` on `BaseActivity.currentActivity`; otherwise a no-match toast is
 * shown.
 */
package com.selnodex.mehdi.leitner.Elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import app.leitner.callbacks.WordCardBottomSheet;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

import model.Word;
import model.WordRepository;

public class SelectableTextView extends AppCompatTextView {
    /**
     * Time of the last ACTION_DOWN in milliseconds, used at ACTION_UP to tell a tap from a long
     * press.
     */
    public long touchDownTime;

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

      if (event.getAction() == MotionEvent.ACTION_DOWN)
          touchDownTime = System.currentTimeMillis();
      else if (event.getAction() == MotionEvent.ACTION_UP ) {
          // Only presses shorter than twice the tap timeout count. With a 100 ms timeout, for
          // example, an up event 150 ms after the down event triggers a lookup.
          if ((System.currentTimeMillis() - touchDownTime) < (ViewConfiguration.getTapTimeout() * 2)) {

              int offset = getOffsetForPosition(event.getX(), event.getY());
              String text = getText().toString();
              int start, end, textLength = text.length();
              // An empty text holds no word to pick.
              if (textLength == 0)
                  return true;

              // A touch past the last character yields an offset equal to the length, so it is
              // moved back onto the last character.
              if (textLength == offset) {
                  offset--;
              }

              // check if on white space, then select the previous word
              if (text.charAt(offset) == ' ')
                  offset--;

              // Scans left until a space or newline. In "a cat sat", tapping offset 3 stops at the
              // space at index 1. Running past index 0 throws, and `start` becomes 0.
              try {
                  for (start = offset; text.charAt(start) != ' '; start--)
                      if (text.charAt(start) == '\n')
                          break;
              } catch (StringIndexOutOfBoundsException e) {
                  start = 0;
              }

              // Scans right in the same way. For the tap at offset 3 it stops at the space at
              // index 5, and running off the end sets `end` to the text length.
              try {
                  for (end = offset; (text.charAt(end) != ' ');
                       end++) {
                      if (text.charAt(end) == '\n')
                          break;
                  }
              } catch (StringIndexOutOfBoundsException e) {
                  end = textLength;
              }

              // Exclude punctuation
              char lastChar = text.charAt(end - 1);
              if (lastChar == ',' || lastChar == '.' || lastChar ==
                      '!' || lastChar == '?' || lastChar == ':' ||
                      lastChar == ';') {
                  end--;
              }

              String selectedString = "";
              try { selectedString = text.substring(
                      start, end); } catch (Exception ignored) { }

              // `substring(1, 5)` gives " cat" in the example, and trimming removes the delimiter
              // that was included at `start`.
              selectedString = selectedString.trim();
              // Reset before the lookup so an id from an earlier tap cannot open the sheet.
              WordRepository.selectedWordId = 0;
              selectedString = selectedString.toLowerCase().replaceAll(
                      "\\d", "").replaceAll("[\\,':;.?!‘/“\"]", "");

              // The Realm instance is closed in `finally` on every path.
              final Realm realm = Realm.getDefaultInstance();

              try {
                  RealmQuery query = realm.where(Word.class);
                  // The match is case-sensitive against an already lowercased string, so only
                  // words stored in lower case can match.
                  query.equalTo("word", selectedString, Case.SENSITIVE);
                  Word word = (Word) query.findFirst();

                  if (word != null) {
                      WordRepository.selectedWordId = word.getId();
                  }
                  else {
                      // Handle word suffixes to find base word id
                      if (selectedString.contains("ies")) {
                          // Replaces the last three characters with "y". For example, "studies"
                          // becomes "study".
                          selectedString = selectedString.substring(0, selectedString.length() - 3) + "y";
                          RealmQuery w = realm.where(Word.class);
                          w.equalTo("word", selectedString, Case.SENSITIVE);
                          WordRepository.selectedWordId = ((Word) w.findFirst()).getId();
                      }
                      else {
                          // Suffixes are tried in array order. The first base word that exists in
                          // Realm wins and ends the loop.
                          for (int i = 0; i < BaseActivity.wordSuffixes.length; i++) {
                              if (selectedString.contains(BaseActivity.wordSuffixes[i])) {
                                  String baseWord = selectedString.substring(0,
                                          selectedString.length() - BaseActivity.wordSuffixes[i].length());

                                  RealmQuery w = realm.where(Word.class);
                                  w.equalTo("word", baseWord, Case.SENSITIVE);
                                  word = (Word) w.findFirst();

                                  if (word != null) {
                                      WordRepository.selectedWordId = word.getId();
                                      break;
                                  }
                              }
                          }
                      }
                  }

                  // Only a positive id counts as a match.
                  if (WordRepository.selectedWordId > 0) {
                      WordCardBottomSheet wordCardBottomSheet = new WordCardBottomSheet();
                      wordCardBottomSheet.show(BaseActivity.currentActivity.getSupportFragmentManager(), "addToCartBottomSheet");

                  }
                  else {
                      Toast.makeText(BaseActivity.currentActivity, BaseActivity.currentActivity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                  }

              }
              catch (Exception ignored) {
                  Toast.makeText(BaseActivity.currentActivity, BaseActivity.currentActivity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
              }
              finally {
                  realm.close();
              }

              // A handled tap is consumed. A longer press returns false so that the default
              // handling can still receive it.
              return true;
          }
          return false;
      }

      // Consuming ACTION_DOWN and other events is required for this view to go on receiving the
      // rest of the gesture, including ACTION_UP.
      return true;
    }
}
