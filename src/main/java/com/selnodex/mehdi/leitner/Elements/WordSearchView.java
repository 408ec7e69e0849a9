/*
 * Draws a square grid of letters and lets the player drag a straight line across it to find hidden
 * words. `setLetters` sets the size and builds `Cell` rectangles, and `onSizeChanged` rebuilds
 * them once the width is known. `onDraw` needs `words` set by `setWords`, because it draws every
 * found placement. On release, `onTouchEvent` reads the selected letters, compares them forwards
 * and backwards with the placements, and updates the static score and found-word state in
 * `WordSearchActivity`. The first draw of each newly found word restyles the word pills and, once
 * all words are found, runs the win sound, confetti and score submission.
 */
package com.selnodex.mehdi.leitner.Elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import callbacks.SoundEffectRunnable;
import callbacks.WordSearchedListener;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import java.util.ArrayList;

import model.WordPlacement;

import nl.dionsegijn.konfetti.KonfettiView;

import nl.dionsegijn.konfetti.models.Size;

public class WordSearchView extends View {
  /**
   * Used as the base of `Math.pow` to give +1 or -1 as the column step on a diagonal.
   */
  private static final int REVERSE = -1;

  public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public Typeface typeface;
  public char[][] letters;
  public WordPlacement[] words;
  public int rows;
  public int columns;
  /**
   * View width in pixels, set in `onSizeChanged`. `cellSize` is derived from it.
   */
  public int gridSize;
  public Cell[][] cells;
  public int cellSize;

  /**
   * Endpoints of the drag in progress. Both are null when there is no drag.
   */
  public Cell startCell;
  public Cell endCell;

  public OnWordSearchedListener listener;

  public WordSearchView(Context context, AttributeSet attrs) {
    super(context, attrs);

    textPaint.setSubpixelText(true);
    textPaint.setColor(0xCC000000);
    textPaint.setTextSize(60);
    textPaint.setTextAlign(Paint.Align.LEFT);

    if (typeface != null)
    textPaint.setTypeface(typeface);

    selectionPaint.setStyle(Paint.Style.STROKE);
    // An 80 px stroke with round caps draws the selection as a capsule over the letters.
    selectionPaint.setStrokeWidth(80);
    selectionPaint.setStrokeCap(Paint.Cap.ROUND);
    selectionPaint.setColor(0x99C8FAD8);

    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setStrokeWidth(4);
    gridPaint.setStrokeCap(Paint.Cap.SQUARE);
    gridPaint.setColor(0x11000000);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Falls back to 100 px when the parent sets no limit. Taking the smaller side keeps the view
    // square, so a 1080×1500 spec measures as 1080×1080.
    int w = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 100;
    int h = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(heightMeasureSpec) : 100;
    int d = Math.min(w, h);

    setMeasuredDimension(d, d);
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    gridSize = w;
    buildCells();
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
    textPaint.setTypeface(typeface);
    invalidate();
  }

  /**
   * The grid must be non-empty and rectangular: `columns` comes from the first row only, and an
   * empty array throws at `letters[0]`.
   */
  public void setLetters(char[][] letters) {
    this.letters = letters;
    this.rows = letters.length;
    this.columns = letters[0].length;
    // If this runs before layout, `gridSize` is 0 and every rectangle is empty until
    // `onSizeChanged` rebuilds the cells.
    buildCells();
    invalidate();
  }

  public final void buildCells() {
    if (rows > 0 && columns > 0) {
      cells = new Cell[rows][columns];
      // Integer division uses the row count only, so cells are square. With `gridSize` 1000 and 12
      // rows, cells are 83 px and the grid covers 996 px.
      cellSize = gridSize / rows;

      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < columns; c++) {
          cells[r][c] = new Cell(new Rect(c * cellSize, r * cellSize,
          (c + 1) * cellSize,
          (r + 1) * cellSize),
          letters[r][c], r, c);
        }
      }
    }
  }

  public void setWords(WordPlacement... words) {
    this.words = words;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Nothing is drawn until `setLetters` has run.
    if (rows <= 0 || columns <= 0) {
      return;
    }

    //Draw the grid
    for (int r = 0; r < rows - 1; r++) {
      float y = cells[r][0].bounds.bottom;
      canvas.drawLine(0, y, gridSize, y, gridPaint);
    }
    for (int c = 0; c < columns - 1; c++) {
      float x = cells[0][c].bounds.right;
      canvas.drawLine(x, cells[0][0].bounds.top, x, cells[columns - 1][0].bounds.bottom, gridPaint);
    }

    //Draw the letters
    for (int r = 0; r < rows; r++)
      for (int c = 0; c < columns; c++) {
        String str = String.valueOf(cells[r][c].letter);
        Rect bounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), bounds);

        // The letter is centred horizontally by its advance width. The baseline sits half the
        // glyph's bounds height below the cell centre, which roughly centres it vertically.
        float x = cells[r][c].bounds.centerX() - textPaint.measureText(str) / 2;
        float y = cells[r][c].bounds.centerY() + bounds.height() / 2;

        canvas.drawText(str, x, y, textPaint);
      }

    //Draw the selection
    if (startCell != null && endCell != null && areAligned(startCell, endCell))
      canvas.drawLine(startCell.bounds.centerX(), startCell.bounds.centerY(),
              endCell.bounds.centerX()+1, endCell.bounds.centerY(), selectionPaint);

    //Draw the word placements
    for (WordPlacement word : words)
      if (word.found) {
        // `paint` is null only on the first draw after a word is found. The pill update and win
        // check below therefore run once per newly found word, not on every redraw.
        if (word.paint == null) {
          Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
          wordPaint.setStyle(Paint.Style.STROKE);
          wordPaint.setStrokeWidth(40);
          wordPaint.setStrokeCap(Paint.Cap.ROUND);
          wordPaint.setColor(Color.argb(110,
                          (int)(Math.random() * 0xFF),
                          (int)(Math.random() * 0xFF),
                          (int)(Math.random() * 0xFF)));

          word.paint = wordPaint;

          int found = 0;

          // Every placement whose text is in `wordList` gets its pill struck through, bolded and
          // set to its line colour, and is counted toward `found`.
          for (WordPlacement wordPlacement : (ArrayList<WordPlacement>) WordSearchActivity.puzzle.placements) {
            String word_ = wordPlacement.text;

            if (WordSearchActivity.wordList.contains(word_)) {

              int word_color = wordPlacement.paint.getColor();
              // The mask drops the alpha, so colour 0x6E12AB34 becomes "#12AB34" and the pill text
              // is opaque.
              String hexColor = String.format("#%06X", (0xFFFFFF & word_color));

              found += 1;

              String wordStr = ((TextView) WordSearchActivity.pillViews.get(wordPlacement.text)).getText().toString();
              ((TextView) WordSearchActivity.pillViews.get(wordPlacement.text)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
              ((TextView) WordSearchActivity.pillViews.get(wordPlacement.text)).setTextColor(Color.parseColor(hexColor));
              ((TextView) WordSearchActivity.pillViews.get(wordPlacement.text)).setTypeface(Typeface.DEFAULT_BOLD);
            }
          }
            // All placements found: the success sound plays after 500 ms, the timer stops,
            // confetti starts, and game mode 2 submits the score.
            if (found == WordSearchActivity.puzzle.placements.size()) {

              // Handler to play sound effect
              Handler handler = new Handler();
              handler.postDelayed(new SoundEffectRunnable(R.raw.test_success, 1.2f), 500);

              // stop the timer
              if (WordSearchActivity.countdownTimer != null)
                  WordSearchActivity.countdownTimer.cancel();

              // Launch the confetti animation
              KonfettiView confettiView = WordSearchActivity.konfettiView;
              nl.dionsegijn.konfetti.ParticleSystem particleSystem = confettiView.build();
              particleSystem.addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN});
              particleSystem.setDirection(0.0, 359.0);
              particleSystem.setSpeed(1f, 5f);
              particleSystem.setFadeOutEnabled(true);
              particleSystem.setTimeToLive(2000L);
              particleSystem.addShapes(nl.dionsegijn.konfetti.models.Shape.Square.INSTANCE, nl.dionsegijn.konfetti.models.Shape.Circle.INSTANCE);
              particleSystem.addSizes(new Size(12, 5.0f));
              // Particles start along a band 50 px above the view, reaching 50 px past each side.
              Float maxX = WordSearchActivity.konfettiView.getWidth() + 50.0f;
              Float maxY = -50.0f;
              particleSystem.setPosition(-50.0f, maxX, -50.0f, maxY);
              // Emits 300 particles per second for 5 seconds. Each particle fades over its
              // 2-second lifetime.
              particleSystem.streamFor(300, 5000L);

              // Submit the game score
              if (BaseActivity.gameMode == 2)
                  BaseActivity.submitGameScore(WordSearchActivity.parentCategoryId, BaseActivity.selectedGame, WordSearchActivity.score);

            }
          }

        // Draws each found word from its start cell centre to its end cell centre, with the same
        // +1 px as the selection line.
        canvas.drawLine(cells[word.startRow][word.startColumn].bounds.centerX(),
          cells[word.startRow][word.startColumn].bounds.centerY(),
          cells[word.endRow][word.endColumn].bounds.centerX() + 1,
          cells[word.endRow][word.endColumn].bounds.centerY(), word.paint);
      }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    int pointerId = event.getActionIndex();
    float x = event.getX(pointerId);
    float y = event.getY(pointerId);

    // `getAction` is compared without masking, so only single-pointer down, move and up events
    // reach these branches.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      startCell = findCellAt(x, y);
      endCell = startCell;
      invalidate();
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      Cell cell = findCellAt(x, y);
      // Moving over a cell that is not aligned keeps the last aligned end, so the selection stays
      // a straight line.
      if (startCell != null && cell != null && areAligned(startCell, cell)) {
        endCell = cell;
        invalidate();
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      Cell start = startCell;
      Cell end = endCell;

      // A touch that started outside the grid selects nothing
      if (start == null) {
        invalidate();
        return false;
      }

      String selectedWord = "";

      // Letters are always read left to right or top to bottom. A drag in the other direction is
      // caught by the reversed comparison.
      if (start.row == end.row) {
        int s = Math.min(start.column, end.column);

        for (int r = 0; r < Math.abs(start.column - end.column) + 1; r++) {
          selectedWord += String.valueOf(
          cells[start.row][s + r].letter);
        }
      } else if (start.column == end.column) {
        int s = Math.min(start.row, end.row);

        for (int c = 0; c < Math.abs(start.row - end.row) + 1; c++) {
          selectedWord += String.valueOf(
          cells[s + c][end.column].letter);
        }
      } else {
        // The endpoints are ordered so the loop walks downward. For `s` at (2,5) and `e` at (4,3),
        // `dir` is -i, which reads (2,5), (3,4) and (4,3).
        Cell s = start;
        Cell e = end;

        if (start.row > end.row) {
          s = end;
          e = start;
        }

        for (int i = 0; i < Math.abs(s.row - e.row) + 1; i++) {
          int dir = (int) Math.pow(REVERSE, s.column < e.column ? 0 : 1) * i;
          selectedWord += String.valueOf(
            cells[s.row + i][s.column + dir].letter);
        }
      }

      String reversedWord = G.reverse(selectedWord);
      boolean finishedWord = false;

      // Only the first placement matching in either direction is handled.
      for (WordPlacement word : words) {
        if (word.text.equals(selectedWord) || word.text.equals(reversedWord)) {

          if (listener != null) {
            finishedWord = true;

            // The listener must actually be a `WordSearchedListener`, because its `activity`
            // fields are used directly.
            WordSearchedListener wordSearchCallback = (WordSearchedListener) listener;

            // A word found again only shows a toast. Score, timer and letter limit are left
            // unchanged.
            if (WordSearchActivity.wordList.contains(selectedWord) || WordSearchActivity.wordList.contains(G.reverse(selectedWord))) {
               Toast.makeText(wordSearchCallback.activity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.activity_choose_word_search_already_foundWord), Toast.LENGTH_SHORT).show();
            }
            else {
               // For example, with a bonus of 10 and a multiplier of 2, the score rises by 20.
               WordSearchActivity.score += WordSearchActivity.foundWordBonus * WordSearchActivity.scoreMultiplier;
               wordSearchCallback.activity.elapsedTicks = 0;
               // Reset the letter limit based on the grid size
               wordSearchCallback.activity.letterLimit = WordSearchActivity.puzzle.grid.length * 5 / 2 + 10 + WordSearchActivity.letterBonus;
               WordSearchActivity.scoreText.setText("Score: " + WordSearchActivity.score);
               wordSearchCallback.activity.letterCounter.setText(wordSearchCallback.activity.letterLimit + "");
               wordSearchCallback.activity.timerSeekBar.setProgress(wordSearchCallback.activity.elapsedTicks);

               Handler handler = new Handler();
               handler.postDelayed(new SoundEffectRunnable(R.raw.correct, 0.4f), 0);
            }

            // The string matching the placement's text is recorded. A palindrome matches both
            // directions and is added twice.
            if (word.text.equals(selectedWord)) WordSearchActivity.wordList.add(selectedWord);
            if (word.text.equals(reversedWord)) WordSearchActivity.wordList.add(reversedWord);
          }

          // Marked found even on a repeat. The paint-creation branch in `onDraw` keeps the pill
          // and win logic from running again.
          word.found = true;
          break;
        }
      }

      // Any non-matching selection, even a single cell, deducts missPenalty; a negative score
      // ends the game.
      if (!finishedWord) {
          WordSearchActivity.score -= WordSearchActivity.missPenalty;
          // Once the score goes below zero, the timer stops and the game-over dialog is shown.
          if (WordSearchActivity.score < 0) {
              WordSearchActivity.scoreText.setText("Score: --");
              WordSearchActivity.countdownTimer.cancel();
              BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.game_over_txt));
          }
          else {
              WordSearchActivity.scoreText.setText("Score: " + WordSearchActivity.score);
          }

          Handler handler = new Handler();
          handler.postDelayed(new SoundEffectRunnable(R.raw.wrong, 0.4f), 0);
      }

      // Clearing the drag and redrawing removes the selection line and shows any newly found word
      // in its own colour.
      startCell = null;
      endCell = null;
      invalidate();
      return false;
    }

    // ACTION_DOWN must be consumed for the later move and up events to arrive.
    return true;
  }

  /**
   * Linear scan over every cell. `Rect.contains` excludes the right and bottom edges, and touches
   * past `rows * cellSize` return null.
   */
  public final Cell findCellAt(float x, float y) {
    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columns; column++) {
        if (cells[row][column].bounds.contains((int) x, (int) y))
          return cells[row][column];
      }
    }

    return null;
  }

  /**
   * Same row, same column, or equal row and column distance (a 45° diagonal). A cell counts as
   * aligned with itself.
   */
  public static boolean areAligned(Cell a, Cell b) {
    return Math.abs(a.row - b.row) == Math.abs(a.column - b.column)
            || a.row == b.row || a.column == b.column;
  }

  /**
   * Takes effect on the next draw, because this method does not call `invalidate()`.
   */
  public void setGridTextSize(int size) { textPaint.setTextSize(size); }

  /**
   * Bounds are in view pixels. `row` and `column` index into `cells` and `letters`.
   */
  public final class Cell {
    public Rect bounds;

    public char letter;
    public int row;
    public int column;

    public Cell(Rect bounds, char letter, int row, int column) {
      this.bounds = bounds;
      this.letter = letter;
      this.row = row;
      this.column = column;
    }
  }

  public void setOnWordSearchedListener(OnWordSearchedListener listener) {
    this.listener = listener;
}

  /**
   * Has no methods: `onTouchEvent` casts the stored listener to `WordSearchedListener` to reach
   * the activity.
   */
  public interface OnWordSearchedListener { }
}
