/*
 * Solves a fixed five-row, four-column crossword grid by depth-first search over words read from
 * Realm. onCreate keeps short words from twelve categories and indexes each one under every
 * pattern made by masking any of its letters with '?'. generatePuzzle runs checkPuzzle on a worker
 * thread. checkPuzzle copies the grid, rejects it if any complete run is not a known word, and
 * passes the first run still holding '?' to fillSpan. fillSpan tries each matching word and
 * recurses. The shared solved flag makes every later checkPuzzle call return at once.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import model.Category;
import model.Word;
import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainCrossWordActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;
    public Realm realm;
    /**
     * '*' marks a blocked cell, '?' an empty one, and other text a fixed letter. checkPuzzle works
     * on copies, so this array keeps its starting contents.
     */
    public String[][] grid = {
            {"a", "?", "?", "*"},
            {"?", "?", "?", "?"},
            {"?", "?", "?", "?"},
            {"*", "?", "?", "?"},
            {"*", "?", "*", "*"},
    };

    /**
     * Evaluates to 5, the grid's row count and so its longest possible run; onCreate uses it to
     * bound word length.
     */
    public int maxWordLength = Math.max(5, 4);
    /**
     * Keys are lowercased word texts; checkPuzzle accepts a complete span only if its lowercased
     * letters are a key.
     */
    public HashMap<String, Word> wordsByLowercase = new HashMap<>();
    /**
     * Maps a lowercase pattern such as "a??" to every loaded word text it matches; a pattern has
     * the word's length, so a lookup also fixes the span length.
     */
    public HashMap<String, List<String>> patternToWords = new HashMap<>();
    public boolean solved = false;

    public static void printGrid(String[][] givenGrid) {
        String out = "\n";
        for (int r = 0; r < givenGrid.length; r++) {
            for (int c = 0; c < givenGrid[0].length; c++) {
                out += " " + givenGrid[r][c];
            }
            out += "\n";
        }
        Log.d("table", out);
    }

    /**
     * Clears solved so a new search can run, then searches off the main thread; both maps must
     * already be filled by onCreate.
     */
    public void generatePuzzle(View view) {
        solved = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkPuzzle(grid);
            }
        }).start();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_cross_word);
        realm = Realm.getDefaultInstance();
        ArrayList<Word> words1998 = Category.getWords(Category.findById("1998"));
        ArrayList<Word> words4035 = Category.getWords(Category.findById("4035"));
        ArrayList<Word> words526 = Category.getWords(Category.findById("526"));
        ArrayList<Word> words4033 = Category.getWords(Category.findById("4033"));
        ArrayList<Word> words667 = Category.getWords(Category.findById("667"));
        ArrayList<Word> words2025 = Category.getWords(Category.findById("2025"));
        ArrayList<Word> words4901 = Category.getWords(Category.findById("4901"));
        ArrayList<Word> words1 = Category.getWords(Category.findById("1"));
        ArrayList<Word> words1499 = Category.getWords(Category.findById("1499"));
        ArrayList<Word> words2026 = Category.getWords(Category.findById("2026"));
        ArrayList<Word> words1158 = Category.getWords(Category.findById("1158"));
        ArrayList<Word> words891 = Category.getWords(Category.findById("891"));
        Set<Word> wordSet = new HashSet<>();
        wordSet.addAll(words1998);
        wordSet.addAll(words4035);
        wordSet.addAll(words526);
        wordSet.addAll(words4033);
        wordSet.addAll(words667);
        wordSet.addAll(words2025);
        wordSet.addAll(words4901);
        wordSet.addAll(words1);
        wordSet.addAll(words1499);
        wordSet.addAll(words2026);
        wordSet.addAll(words1158);
        wordSet.addAll(words891);

        // Duplicates collapse only as far as Word's equals and hashCode treat them as equal.
        ArrayList<Word> uniqueWords = new ArrayList<>(new HashSet<>(wordSet));
        // Keeps words of at most 5 letters (less than 6) with no '.', '-', '_' or space, capped at
        // 4000 results.
        RealmQuery<Word> rawQuery = WordRepository.createQuery(realm, uniqueWords).where();
        rawQuery.lessThan("wordLength", maxWordLength + 1);
        rawQuery.and().not().contains("word", ".");
        rawQuery.and().not().contains("word", "-");
        rawQuery.and().not().contains("word", "_");
        rawQuery.and().not().contains("word", " ");
        rawQuery.limit(4000);
        RealmResults<Word> results = rawQuery.findAll();
        for (Word result : results) {
            wordsByLowercase.put(result.getWord().toLowerCase(), result);
            String originalWord = result.getWord();
            // Index the word under every pattern where any subset of its letters is masked by '?'
            int totalPermutations = (int) Math.pow(2, originalWord.length());
            for (int i = 0; i < totalPermutations; i++) {
                StringBuilder sb = new StringBuilder(originalWord);
                // Left-pads to the word length: for "cat", i = 5 gives "101" and the pattern
                // "?a?"; i = 1 gives "  1", then "001" and "ca?".
                String format = "%" + Integer.toString(originalWord.length()) + "s";
                String binary = String.format(format, Integer.toBinaryString(i));
                binary = binary.replace(" ", "0");

                for (int j = 0; j < originalWord.length(); j++) {
                    if (binary.charAt(j) == '1') {
                        sb.setCharAt(j, '?');
                    }
                }
                String permutation = sb.toString().toLowerCase();
                // The last value of i masks every letter, so each word is also listed under its
                // all-'?' key.
                List<String> currentList = patternToWords.get(permutation);
                if (currentList == null) {
                    currentList = new ArrayList<>();
                }
                currentList.add(originalWord);
                patternToWords.put(permutation, currentList);
            }
        }
    }

    /**
     * For each candidate, the span's cells in givenGrid are overwritten with uppercase letters and
     * checkPuzzle recurses. Each recursion copies the grid, so writing the next candidate over the
     * same cells is the backtracking step. With no candidate list the branch just ends.
     */
    public final void fillSpan(CrossWordSpan span, String[][] givenGrid) {
        List<String> list = patternToWords.get(span.word.toLowerCase());
        if (list != null) {
            for (String word : list) {
                for (int i = 0; i < span.length; i++) {
                    if (span.isVertical) {
                        givenGrid[span.startingRow + i][span.startingColumn] = String.valueOf(word.charAt(i)).toUpperCase();
                    } else {
                        givenGrid[span.startingRow][span.startingColumn + i] = String.valueOf(word.charAt(i)).toUpperCase();
                    }
                }
                printGrid(givenGrid);
                checkPuzzle(givenGrid);
            }
        } else {
            Log.d("Alert", "No Matches Found");
        }
    }
    /**
     * A run of cells between '*' cells or grid edges; word holds the cell texts in order and is
     * used as the lookup pattern.
     */
    public final class CrossWordSpan {
        public int startingRow;
        public int startingColumn;
        public boolean isVertical;
        public int length;
        public String word;

        public CrossWordSpan(int startingRow, int startingColumn, boolean isVertical, int length, String word) {
            this.startingRow = startingRow;
            this.startingColumn = startingColumn;
            this.isVertical = isVertical;
            this.length = length;
            this.word = word;
        }

        @Override
        public final String toString() {
            return "CrossWordSpan{" +
                    "startingRow=" + startingRow +
                    ", startingColumn=" + startingColumn +
                    ", isVertical=" + isVertical +
                    ", length=" + length +
                    ", word='" + word + '\'' +
                    '}';
        }
    }
    /**
     * One search step: prune, report success, or branch on the first unfilled span.
     */
    public final void checkPuzzle(String[][] inputGrid) {
        if (solved) return;
        // Row-by-row copy so the writes of deeper levels never reach the caller's grid, which
        // still needs its own letters for the next candidate.
        String[][] grid = Arrays.stream(inputGrid)
                .map((String[] row) -> {
                    String[] temp = new String[row.length];
                    System.arraycopy(row, 0, temp, 0, row.length);
                    return temp;
                })
                .toArray((int i) -> new String[i][]);
        // Complete spans have two or more cells and no '?', so single letters are never checked as
        // words; a '*' closes the current run.
        ArrayList<CrossWordSpan> spans = new ArrayList<>();
        for (int r = 0; r < grid.length; r++) {
            int startingColumn = 0;
            String current = "";
            for (int c = 0; c < grid[r].length; c++) {
                String currentChar = grid[r][c];
                if (!currentChar.equals("*")) {
                    current += currentChar;
                } else {
                    if (current.length() > 1 && !current.contains("?")) {
                        spans.add(new CrossWordSpan(r, startingColumn, false, current.length(), current));
                    }
                    current = "";
                    startingColumn = c + 1;
                }
            }
            // A run that reaches the row's end has no '*' to close it, so it is added here.
            if (current.length() > 1 && !current.contains("?")) {
                spans.add(new CrossWordSpan(r, startingColumn, false, current.length(), current));
            }
        }

        for (int c = 0; c < grid[0].length; c++) {
            String current = "";
            int startingRow = 0;
            for (int r = 0; r < grid.length; r++) {
                String currentChar = grid[r][c];
                if (!currentChar.equals("*")) {
                    current += currentChar;
                } else {
                    if (current.length() > 1 && !current.contains("?")) {
                        spans.add(new CrossWordSpan(startingRow, c, true, current.length(), current));
                    }
                    current = "";
                    startingRow = r + 1;
                }
            }
            if (current.length() > 1 && !current.contains("?")) {
                spans.add(new CrossWordSpan(startingRow, c, true, current.length(), current));
            }
        }

        // One-cell runs count here and are looked up under patterns such as "?". Rows come before
        // columns, so the starting grid first fills row 0's "a??".
        ArrayList<CrossWordSpan> leftToFillSpans = new ArrayList<>();
        for (int r = 0; r < grid.length; r++) {
            String current = "";
            int startingColumn = 0;
            for (int c = 0; c < grid[r].length; c++) {
                String currentChar = grid[r][c];
                if (!currentChar.equals("*")) {
                    current += currentChar;
                } else {
                    if (current.length() > 0 && current.contains("?")) {
                        leftToFillSpans.add(new CrossWordSpan(r, startingColumn, false, current.length(), current));
                    }
                    current = "";
                    startingColumn = c + 1;
                }
            }
            if (current.length() > 0 && current.contains("?")) {
                leftToFillSpans.add(new CrossWordSpan(r, startingColumn, false, current.length(), current));
            }
        }
        for (int c = 0; c < grid[0].length; c++) {
            String current = "";
            int startingRow = 0;
            for (int r = 0; r < grid.length; r++) {
                String currentChar = grid[r][c];
                if (!currentChar.equals("*")) {
                    current += currentChar;
                } else {
                    if (current.length() > 0 && current.contains("?")) {
                        leftToFillSpans.add(new CrossWordSpan(startingRow, c, true, current.length(), current));
                    }
                    current = "";
                    startingRow = r + 1;
                }
            }
            if (current.length() > 0 && current.contains("?")) {
                leftToFillSpans.add(new CrossWordSpan(startingRow, c, true, current.length(), current));
            }
        }
        // One unknown complete span ends this branch, and fillSpan moves on to its next candidate.
        for (int i = 0; i < spans.size(); i++) {
            if (!wordsByLowercase.containsKey(spans.get(i).word.toLowerCase())) {
                return;
            }
        }
        // An empty list means no cell holds '?'.
        if (leftToFillSpans.size() == 0) {
            // The search runs on a worker thread, so the toast is posted to the main thread.
            runOnUiThread(() -> Toast.makeText(this, "Solved", Toast.LENGTH_SHORT).show());
            printGrid(grid);
            solved = true;
        } else if (leftToFillSpans.size() != 0) {
            try {
                // Only the first unfilled span is branched on; the others are reached through the
                // recursion.
                fillSpan(leftToFillSpans.get(0), grid);
            } catch (Exception e) {
                // The error is logged and the toast posted to the main thread, as above.
                Log.e("Alert", "Filling the grid failed", e);
                runOnUiThread(() -> Toast.makeText(this, "hey", Toast.LENGTH_SHORT).show());
            }
        }
    }
}
