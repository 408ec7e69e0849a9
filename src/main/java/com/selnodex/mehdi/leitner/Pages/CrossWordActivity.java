/*
 * Fills a fixed crossword grid with words from a Realm word pool by depth-first search with
 * backtracking. onCreate loads one category's words, drops any containing '.', '-', '_' or a
 * space, and keeps the rest in wordResults. onCreateTestClicked repeatedly asks findNextSlot for
 * the first unfinished run and writes candidates into the shared grid, taking each from the end of
 * a list. After each pick it checks every full and partly filled run against the pool.
 * spanCandidates records, in fill order, each open run with its untried candidates, so a run that
 * runs out can be undone and the search resumes at the run filled before it.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import model.Category;
import model.Word;
import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The grid and spanCandidates are fields, so a second click starts from whatever the first click
 * left in them.
 */
public class CrossWordActivity extends AppCompatActivity {
    public Realm realm;
    /**
     * Set once in onCreate; every candidate lookup and word check in the click handler narrows
     * these results with where().
     */
    public RealmResults<Word> wordResults;
    List<Word> secondTABS = new ArrayList<>();
    /**
     * Maps each slot to the candidates not yet tried for it, in the order slots were first filled.
     * While a filled slot is retried or backtracked to, it is the last entry, which entryAt(size()
     * - 1) relies on. Keys match by identity because WordSpan does not override equals or
     * hashCode.
     */
    public IndexedLinkedMap<WordSpan, List<Word>> spanCandidates = new IndexedLinkedMap<>();
    /**
     * '?' marks an empty cell, '*' a block that ends a run, and any other text a fixed letter.
     * Rows 0 to 2 are single runs of five cells, and row 3 splits into two runs of two around the
     * block.
     */
    public String[][] grid = {
            {"a", "?", "?", "?", "?"},
            {"?", "?", "?", "?", "?"},
            {"?", "?", "?", "?", "?"},
            {"?", "?", "*", "?", "?"}
    };
    Map<WordSpan, List<Word>> Candidates = new HashMap<WordSpan, List<Word>>();


    /**
     * Returns the first run of non-block cells that still holds a '?', scanning every row left to
     * right before any column top to bottom, or null when no such run exists. The span's word is
     * the run's current cell text, so for the starting grid it returns WordSpan(0, 0, across, 5,
     * "a????").
     */
    public static WordSpan findNextSlot(String[][] matrix) {
        for (int row = 0; row < matrix.length; row++) {
            String currentWord = "";
            int wordStartCol = 0;

            for (int col = 0; col < matrix[row].length; col++) {
                String cell = matrix[row][col];
                if (!cell.equals("*")) {
                    currentWord += cell;
                } else {
                    // A run counts only if at least one cell is still '?'; fully lettered runs are
                    // skipped, and a one-cell run still counts.
                    if (currentWord.length() > 0 && currentWord.contains("?")) {
                        return new WordSpan(row, wordStartCol, false, currentWord.length(), currentWord);
                    }
                    currentWord = "";
                    // The next run begins just after the block.
                    wordStartCol = col + 1;
                }
            }
            if (currentWord.length() > 0 && currentWord.contains("?")) {
                return new WordSpan(row, wordStartCol, false, currentWord.length(), currentWord);
            }
        }
        // Mirrors the row pass with rows and columns swapped; the column count comes from row 0,
        // so rows must all have the same length.
        for (int col = 0; col < matrix[0].length; col++) {
            String currentWord = "";
            int wordStartRow = 0;
            for (int row = 0; row < matrix.length; row++) {
                String cell = matrix[row][col];
                if (!cell.equals("*")) {
                    currentWord += cell;
                } else {
                    if (currentWord.length() > 0 && currentWord.contains("?")) {
                        return new WordSpan(wordStartRow, col, true, currentWord.length(), currentWord);
                    }
                    currentWord = "";
                    wordStartRow = row + 1;
                }
            }
            if (currentWord.length() > 0 && currentWord.contains("?")) {
                return new WordSpan(wordStartRow, col, true, currentWord.length(), currentWord);
            }
        }
        return null;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_word);
        realm = Realm.getDefaultInstance();

        // Duplicates are removed through a HashSet, which depends on Word's equals and hashCode
        // and loses the category's word order.
        List<Word> words = Category.getWords(Category.findById("1998"));
        Set<Word> Realquest = new HashSet<>();
        Realquest.addAll(words);
        words = new ArrayList<>(new HashSet<>(Realquest));

        // Each not() negates only the contains that follows it, so the query keeps words
        // containing none of '.', '-', '_' or a space.
        RealmQuery<Word> query = WordRepository.createQuery(realm, words).where();
        query.not();
        query.contains("word", ".");
        query.and();
        query.not();
        query.contains("word", "-");
        query.and();
        query.not();
        query.contains("word", "_");
        query.and();
        query.not();
        query.contains("word", " ");
        wordResults = query.findAll();
    }

    /**
     * Runs the whole fill on the calling thread. It stops when findNextSlot finds no open run or
     * backtracking empties spanCandidates, and it reports progress only through log output.
     */
    public void onCreateTestClicked(View view) {
        // originalGrid and inputGrid refer to the grid array itself, not copies, so every write
        // below changes the field.
        String[][] originalGrid = grid;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        String[][] inputGrid = grid;
        WordSpan nextSlot = findNextSlot(inputGrid);


        // A local flag, so each click shuffles only the first candidate list it builds.
        boolean startedSupplier = false;

        while (nextSlot != null) {
            Log.d("cwCrossWordSpan", nextSlot.toString());

            List<Word> wordToCheck = new ArrayList<>();

            while (true) {

                List<Word> candidatesForCurrentSpot;

                // entryAt(-1) matches no entry, so this is null while the map is empty.
                Map.Entry<WordSpan, List<Word>> lastInSuppliers = spanCandidates.entryAt(spanCandidates.size() - 1);

                // A slot just built by findNextSlot is a new object and never found here. Only a
                // slot being retried after a rejected pick, or one reached by backtracking,
                // already has a list.
                if (spanCandidates.get(nextSlot) == null) {
                    RealmQuery<Word> query = wordResults.where();
                    // Realm like treats '?' as exactly one character, so "a????" matches only
                    // five-letter words starting with a. Lowercasing brings letters placed in
                    // uppercase back to lowercase before matching.
                    query.like("word", nextSlot.word.toLowerCase());
                    candidatesForCurrentSpot = new ArrayList<>(query.findAll());
                } else {
                    // The list is the same object held in the map, so removing a pick below also
                    // shrinks the stored list.
                    candidatesForCurrentSpot = lastInSuppliers == null ? null : lastInSuppliers.getValue();
                }

                // the candidates are shuffled only once per run
                if (!startedSupplier) {
                    Collections.shuffle(candidatesForCurrentSpot);
                    startedSupplier = true;
                }

                // Backtracking: drop the exhausted slot, step back to the most recently inserted
                // slot, and go on with its remaining candidates. If the map becomes empty, nextSlot
                // becomes null and the fill ends.
                while (candidatesForCurrentSpot.size() == 0) {
                    spanCandidates.remove(nextSlot);
                    // The dropped slot's cells get back the text they had when it was found.
                    for (int i = 0; i < nextSlot.length; i++) {
                        // Example: a row-0 span found as "a????" puts back the fixed a and four
                        // '?', and letters that earlier slots had placed come back the same way.
                        if (nextSlot.vertical)
                            inputGrid[nextSlot.startingRow + i][nextSlot.startingColumn] = String.valueOf(nextSlot.word.charAt(i));
                        else
                            inputGrid[nextSlot.startingRow][nextSlot.startingColumn + i] = String.valueOf(nextSlot.word.charAt(i));
                    }
                    // The slot filled before the dropped one is now last. Its list already lacks
                    // the word it holds, so the next pick moves on to its following candidate.
                    Map.Entry<WordSpan, List<Word>> SupplierbeforeCurrent = spanCandidates.entryAt(spanCandidates.size() - 1);
                    nextSlot = SupplierbeforeCurrent == null ? null : SupplierbeforeCurrent.getKey();
                    if (nextSlot == null) break;
                    candidatesForCurrentSpot = SupplierbeforeCurrent.getValue();

                }
                if (nextSlot == null) break;
                if (candidatesForCurrentSpot.size() == 1) {
                    Log.d("cwUncompletedWords", "unBlebabale");
                }
                // The pick is removed before testing, so a rejected word is never tried again for
                // this slot. put appends a new slot at the end and leaves an existing slot in its
                // place.
                Word currentWord = candidatesForCurrentSpot.get(candidatesForCurrentSpot.size() - 1);
                candidatesForCurrentSpot.remove(candidatesForCurrentSpot.size() - 1);
                spanCandidates.put(nextSlot, candidatesForCurrentSpot);

                String word = currentWord.getWord();
                // The like pattern guarantees the word has the slot's length. Letters are written
                // uppercase, so placed letters differ in case from fixed lowercase ones such as
                // the starting a.
                for (int i = 0; i < nextSlot.length; i++) {
                    if (nextSlot.vertical)
                        inputGrid[nextSlot.startingRow + i][nextSlot.startingColumn] = String.valueOf(word.charAt(i)).toUpperCase();
                    else
                        inputGrid[nextSlot.startingRow][nextSlot.startingColumn + i] = String.valueOf(word.charAt(i)).toUpperCase();
                }


                // printing the matrix

                String s = "...\n\n";
                for (int i = 0; i < inputGrid.length; i++) {
                    for (int j = 0; j < inputGrid[0].length; j++) {
                        s = s + " " + inputGrid[i][j];
                    }
                    s = s + "\n";
                }
                Log.d("cwTable", s);


                // completedWordSpans gets runs of two or more cells without '?', so single letters
                // are never checked. currentlyCompletedWordSpans gets runs holding both '?' and at
                // least one letter.
                List<WordSpan> completedWordSpans = new ArrayList<>();
                List<WordSpan> currentlyCompletedWordSpans = new ArrayList<>();

                for (int row = 0; row < inputGrid.length; row++) {
                    String currentWord1 = "";
                    int wordStartCol = 0;

                    for (int col = 0; col < inputGrid[row].length; col++) {
                        String cell = inputGrid[row][col];
                        if (!cell.equals("*")) {
                            currentWord1 += cell;
                        } else {
                            if (currentWord1.length() > 1 && !currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                                completedWordSpans.add(new WordSpan(row, wordStartCol, false, currentWord1.length(), currentWord1));
                            }
                            currentWord1 = "";
                            wordStartCol = col + 1;
                        }
                    }
                    if (currentWord1.length() > 1 && !currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                        completedWordSpans.add(new WordSpan(row, wordStartCol, false, currentWord1.length(), currentWord1));
                    }
                }


                // Down runs are collected too, so each placed across word must agree with every
                // column it crosses.
                for (int col = 0; col < inputGrid[0].length; col++) {
                    String currentWord1 = "";
                    int wordStartRow = 0;

                    for (int row = 0; row < inputGrid.length; row++) {
                        String cell = inputGrid[row][col];
                        if (!cell.equals("*")) {
                            currentWord1 += cell;
                        } else {
                            if (currentWord1.length() > 1 && !currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                                completedWordSpans.add(new WordSpan(wordStartRow, col, true, currentWord1.length(), currentWord1));
                            }
                            currentWord1 = "";
                            wordStartRow = row + 1;
                        }
                    }
                    if (currentWord1.length() > 1 && !currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                        completedWordSpans.add(new WordSpan(wordStartRow, col, true, currentWord1.length(), currentWord1));
                    }
                }


                // A run of only '?' is left out because any word of that length would fit it.
                for (int row = 0; row < inputGrid.length; row++) {
                    String currentWord1 = "";
                    int wordStartCol = 0;

                    for (int col = 0; col < inputGrid[row].length; col++) {
                        String cell = inputGrid[row][col];
                        if (!cell.equals("*")) {
                            currentWord1 += cell;
                        } else {
                            if (currentWord1.length() > 0 && currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                                currentlyCompletedWordSpans.add(new WordSpan(row, wordStartCol, false, currentWord1.length(), currentWord1));
                            }
                            currentWord1 = "";
                            wordStartCol = col + 1;
                        }
                    }
                    if (currentWord1.length() > 0 && currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                        currentlyCompletedWordSpans.add(new WordSpan(row, wordStartCol, false, currentWord1.length(), currentWord1));
                    }
                }


                for (int col = 0; col < inputGrid[0].length; col++) {
                    String currentWord1 = "";
                    int wordStartRow = 0;

                    for (int row = 0; row < inputGrid.length; row++) {
                        String cell = inputGrid[row][col];
                        if (!cell.equals("*")) {
                            currentWord1 += cell;
                        } else {
                            if (currentWord1.length() > 0 && currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                                currentlyCompletedWordSpans.add(new WordSpan(wordStartRow, col, true, currentWord1.length(), currentWord1));
                            }
                            currentWord1 = "";
                            wordStartRow = row + 1;
                        }
                    }
                    if (currentWord1.length() > 0 && currentWord1.contains("?") && currentWord1.replaceAll("\\?", "").length() > 0) {
                        currentlyCompletedWordSpans.add(new WordSpan(wordStartRow, col, true, currentWord1.length(), currentWord1));
                    }
                }

                boolean wrongWords = false;
                // Every full run must equal some pool word, ignoring case; the first miss rejects
                // the pick.
                for (WordSpan mandatoryWord : completedWordSpans) {
                    if (mandatoryWord.word.contains("?")) wrongWords = true;
                    RealmQuery<Word> query = wordResults.where();
                    query.equalTo("word", mandatoryWord.word, Case.INSENSITIVE);
                    int resultsCount = (int) query.count();

                    if (resultsCount == 0) {
                        wrongWords = true;
                        break;

                    }
                }
                boolean wrongCurrentWords = false;
                // Every partly filled run must still match some pool word as a pattern. For
                // example, column 0 reading "A???" after row 0 is filled needs a four-letter word
                // starting with a, so picks that would leave a later slot empty are pruned.
                for (WordSpan currentlyCompletedWordSpan : currentlyCompletedWordSpans) {

                    RealmQuery<Word> query = wordResults.where();
                    query.like("word", currentlyCompletedWordSpan.word.toLowerCase());
                    int resultsCount = (int) query.count();

                    if (resultsCount == 0) {
                        wrongCurrentWords = true;
                        break;

                    }
                }

                // The fill advances only when both the full-run check and the partial-run check
                // passed. Otherwise the loop retries the same slot with its next candidate.
                if (!wrongWords && !wrongCurrentWords) {

                    spanCandidates.put(nextSlot, candidatesForCurrentSpot);

                    // The new span is a fresh object that is not yet a key, so the next pass
                    // queries its candidates from the pool.
                    nextSlot = findNextSlot(inputGrid);
                    break;
                }
            }


        }




        Log.d("cwUncompletedWords", originalGrid.toString());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate, after which wordResults can no longer be read.
        realm.close();
    }

    /**
     * Position, direction, length and the cell text captured when the run was found; backtracking
     * writes that captured text back. Without equals or hashCode, map lookups match only the same
     * object.
     */
    public static final class WordSpan {
        public int startingRow;
        public int startingColumn;
        public boolean vertical;
        public int length;
        public String word;

        public WordSpan(int startingRow, int startingColumn, boolean vertical, int length, String word) {
            this.startingRow = startingRow;
            this.startingColumn = startingColumn;
            this.vertical = vertical;
            this.length = length;
            this.word = word;
        }

        @Override
        public final String toString() {
            return "CrossWordSpan{" +
                    "startingRow=" + startingRow +
                    ", startingColumn=" + startingColumn +
                    ", isVertical=" + vertical+
                    ", length=" + length +
                    ", word='" + word + '\'' +
                    '}';
        }
    }

    /**
     * Adds positional access in insertion order. entryAt walks the entries from the start, so its
     * cost grows with the index, and an index outside 0 to size() - 1 returns null.
     */
    public final class IndexedLinkedMap<K, V> extends LinkedHashMap<K, V> {
        public final Map.Entry<K, V> entryAt(int index) {
            int currentIndex = 0;
            for (Map.Entry entry : this.entrySet())
                if (currentIndex++ == index)
                    return entry;
            return null;
        }
    }

}
