/*
 * Builds and runs a timed word-search round: onCreate resets the shared static score and penalty
 * fields, picks a random square grid from 6 to 10 cells wide and starts a background thread. That
 * thread reads candidate words from Realm, scatters a random seed word's letters over the grid,
 * places the words in eight directions over repeated attempts and publishes the result in the
 * static puzzle field. A block posted to the main thread then builds one pill per placed word,
 * fills the empty cells with random letters, passes the grid to WordSearchView and starts a 10 ms
 * timer task. Many fields are static so the listeners and timer task this screen creates can read
 * them, and onDestroy cancels this screen's timer.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import model.BookRegistry;
import model.Category;
import model.WordPlacement;
import model.WordRepository;
import model.Word;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.WordSearchView;
import com.selnodex.mehdi.leitner.G;

import app.leitner.callbacks.WordSearchClickListener;
import callbacks.WordSearchedListener;
import app.leitner.callbacks.WordSearchTimerTask;

import puzzle.PuzzleGrid;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

import org.apmem.tools.layouts.FlowLayout;

import util.ExerciseTypes;

public class WordSearchActivity extends BaseActivity {
	
	/**
	 * Shared handle to the most recently started round's timer; onDestroy clears it only while it
	 * still points at this screen's timer.
	 */
	public static Timer countdownTimer;
	// The timer this screen made; countdownTimer may already hold a newer screen's.
	public Timer timer;
	/**
	 * Set by the background thread once placement ends; its grid is later replaced by the
	 * lowercase, fully filled letter grid.
	 */
	public static PuzzleGrid.PuzzleState puzzle;

	public ProgressBar loadingBar;
	public static CardView gridCard;
	public static KonfettiView konfettiView;

	public static int score;
	public static TextView scoreText;
	public static boolean scoreHidden;
	/**
	 * Set per exercise mode in onCreate; that switch handles only ordinals 1 and 3, so any other
	 * mode keeps whatever values these statics already held.
	 */
	public static float scoreMultiplier = 1.0F;
	public static int levelBonus = 0, letterBonus = 0;

	public static String parentCategoryId;
	/**
	 * Maps each lowercased candidate word to its Realm id so the pill loop can fetch the Word for
	 * a placed text; words with the same spelling keep the last id put.
	 */
	public static HashMap<String, Integer> wordIds = new HashMap<>();
	public static int foundWordBonus;

	/**
	 * Keyed by the placed word text, holding the pill TextView shown for it.
	 */
	public static HashMap pillViews = new HashMap<>();
	public FlowLayout wordsLayout;
	public static ArrayList wordList = new ArrayList<>();
	public LayoutInflater inflater;

	public static int timePenalty;
	public static int missPenalty;

	/**
	 * Counts timer ticks; reset to 0 just before the task is scheduled.
	 */
	public int elapsedTicks = 0;
	public CircularSeekBar timerSeekBar;
	public int letterLimit;
	public TextView letterCounter;

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// The timer is static and shared, so this screen cancels its own and clears the shared
		// one only while it is still this screen's; a newer screen keeps its own.
		timer.cancel();
		if (countdownTimer == timer) {
			countdownTimer = null;
		}
	}

	/**
	 * Finishes the activity, after which onDestroy cancels this screen's timer.
	 */
	public void close(View v) {
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_word_search);

		// initialize score
		scoreHidden = false;
		// Starting value that feeds the score formula below before it is shown.
		score = 100;
		// Resets round state inherited from BaseActivity so a previous round's values don't carry
		// over.
		pendingBookId = "0";
		pendingScore = 0;
		scoreDialogShown = false;
		doubleBackToExit = true;
		toolbarLayout.setVisibility(LinearLayout.GONE);

		switch (ExerciseTypes.ordinal(wordSearchMode)) {
			case 3: scoreMultiplier = 1.0F; levelBonus = 0; letterBonus = 5; break;
			case 1: scoreMultiplier = (float) 1.2; levelBonus = 100; letterBonus = 15; break;
		}

		wordList = new ArrayList<>();
		pillViews = new HashMap<>();

		// initialize parent category id
		parentCategoryId = "0";

		// Both fields point at the same new Timer; a task is scheduled on it only once the grid is
		// ready.
		countdownTimer = timer = new Timer();

		final TextView secret = (TextView) findViewById(R.id.txt_secret);

		LinearLayout linearCongratulations = (LinearLayout) findViewById(R.id.linear_congratulations);

		gridCard = (CardView) findViewById(R.id.card_grid);

		loadingBar = (ProgressBar) findViewById(R.id.progress_loadData);

		wordsLayout = (FlowLayout) findViewById(R.id.flowLayout_words);
		inflater = LayoutInflater.from(this);

		// Side 6 to 10. With side 8 in mode ordinal 1: base = 2 * 40 + 100 + 100 = 280 and score =
		// 1.2 * 280 + 280 = 616; in ordinal 3: base = 80 + 0 + 100 = 180 and score = 360.
		int gridSize = new Random().nextInt(5) + 6;
		float baseScore = (gridSize - 6) * 40 + levelBonus + score;
		score = (int) (scoreMultiplier * baseScore + baseScore);
		scoreText = (TextView) findViewById(R.id.txt_score);
		scoreText.setText("Score: " + score);

		// The sizes go into PuzzleGrid's static fields, which the placement loop and the grid
		// setup read instead of locals.
		PuzzleGrid.rows = gridSize;
		PuzzleGrid.columns = gridSize;
		PuzzleGrid.maxWords = 20;
		PuzzleGrid.cellCount = gridSize * gridSize;
		puzzle = null;

		konfettiView = findViewById(R.id.view_konfetti);

		// run initialization in new thread
		new Thread(new Runnable() {
			@Override
            public void run() {
				// open the realm instance
				Realm repo = Realm.getDefaultInstance();

				// initialize total word list
				ArrayList<Word> totalWordList = new ArrayList<Word>();

				Intent intent = getIntent();

				// With a category, words come from that book's categories, via findWords when
				// userRole is Category.WORD and getReviewWords otherwise.
				if (intent.hasExtra("parentCategoryId")) {
					parentCategoryId = intent.getStringExtra("parentCategoryId");

                    List<Word> bookWords = new ArrayList<>();

					ArrayList categoryIds = new ArrayList<>();
					categoryIds.addAll(BookRegistry.getCategoryIds(parentCategoryId));

					if (userRole == Category.WORD)
						bookWords.addAll(WordRepository.findWords(repo, categoryIds));
					else bookWords.addAll(WordRepository.getReviewWords(repo, categoryIds));

					// randomize word list
					Collections.shuffle(bookWords);

					int wordCount = 0;

					// Keeps at most 15 words made only of ASCII letters and longer than one
					// letter; the counter advances only for kept words, so skipped ones don't use
					// up the 15.
					for (Word word : bookWords) {
						// filter word by only alphabetic characters
						if (word.getEnglish().matches("[a-zA-Z]+") && word.getEnglish().length() > 1)
							totalWordList.add(word);
						else {
							continue;
						}

						wordCount++;
						if (wordCount >= 15)
							break;
					}
				} else {
					// fetch words by their leitnerLevel range
                    RealmQuery<Word> query = repo.where(Word.class);
                    // Without a category, every word whose nextReview is before G.installTime and
                    // whose leitnerLevel is 0 to 7 is a candidate, with no cap on the count.
                    query.lessThan("nextReview", G.installTime);
                    query.greaterThan("leitnerLevel", -1);
                    query.lessThan("leitnerLevel", 8);

					// fetch words
					RealmResults<Word> wordList =  query.findAll();

                    for (Word word : wordList) {
						// filter word by only alphabetic characters
						if (word.getEnglish().matches("[a-zA-Z]+")) {
							totalWordList.add(word);
						}
					}
				}

				Collections.shuffle(totalWordList);

                HashMap<String, Integer> parallels = new HashMap<>();
                for (Word word : totalWordList)
                    parallels.put(word.getEnglish(), word.getId());

				// initialize word list
				ArrayList<String> wordList = new ArrayList<>();

				// Lowercased words feed both the placement list and wordIds; the regex repeats the
				// earlier filter on the lowercased text.
				for (Word word : totalWordList) {
					// filter word by the alphabetic characters
					String eng = word.getEnglish().toLowerCase();

					if (eng.matches("[a-z]+")) {
						wordIds.put(eng, word.getId());

						wordList.add(eng);
					}
				}

				Random random = new Random();
				// With no word left the seed is empty, nothing is placed and the screen closes.
				PuzzleGrid.seedWord = wordList.isEmpty() ? "" : wordList.get(random.nextInt(wordList.size()));

				// Because the test is ++i < attempts, at most 99 attempts run.
				final int attempts = 100;
				PuzzleGrid.PuzzleState state = null;

                int i = 0;

                // Each attempt starts a fresh state, and the loop ends early only when an attempt
                // fills every free cell with at least maxWords placements; otherwise the last
                // attempt's state is the one kept.
                outer:
				while (++i < attempts) {
                    Collections.shuffle(wordList);

					state = new PuzzleGrid.PuzzleState();

					// spread the seed word's letters over evenly sized slots of the grid
					String normalizedSeed = PuzzleGrid.seedWord.toUpperCase().replaceAll("[^A-Z]", "");
					int seedLen = normalizedSeed.length();
					int placedSeed = 0;
					if (seedLen > 0 && seedLen < PuzzleGrid.cellCount) {
						// For an 8x8 grid (64 cells) and a five-letter seed, slot is 12, so letter
						// k lands in cells 12k to 12k+11, e.g. cell 50 is row 6, column 2. Seed
						// letters are uppercase while the words are lowercase, so no word can
						// cross a seed cell.
						int slot = PuzzleGrid.cellCount / seedLen;
						for (int k = 0; k < seedLen; k++) {
							int base = k * slot;
							int start = base + PuzzleGrid.random.nextInt(slot);
							int sr = start / PuzzleGrid.columns;
							int sc = start % PuzzleGrid.columns;
							state.grid[sr][sc] = normalizedSeed.charAt(k);
						}
						placedSeed = seedLen;
					}
					// Counts cells still free after the seed letters; the grid counts as full when
					// this reaches 0.
					int remaining = PuzzleGrid.cellCount - placedSeed;
					int remainingToFill = remaining;

					// place each word at a random start and direction
					for(String w : wordList) {
                        if (parallels.containsKey(w)) {
							int wordId = parallels.get(w);
						}

						// random start + random direction
						Random rnd = PuzzleGrid.random;
						int dirIndex = rnd.nextInt(8);
						int startCell = rnd.nextInt(PuzzleGrid.cellCount);

						boolean placedWord = false;
						int filledInThisWord = 0;

						// scan every direction and start cell, beginning at the random offsets
						scanLoop:
						for (int dirStep = 0; dirStep < 8; dirStep++) {
							int dir = (dirStep + dirIndex) % 8;
							// Trying all 8 directions from every cell means a word is skipped only
							// when no start and direction fit.
							for (int cellStep = 0; cellStep < PuzzleGrid.cellCount; cellStep++) {
								int cellIndex = (cellStep + startCell) % PuzzleGrid.cellCount;
								int row = cellIndex / PuzzleGrid.columns;
								int col = cellIndex % PuzzleGrid.columns;

								int length = w.length();
								int[] d = PuzzleGrid.directions[dir];

								// check bounds
								if (d[0] == 1 && col + length > PuzzleGrid.columns) continue;
								if (d[0] == -1 && col - (length - 1) < 0) continue;
								if (d[1] == 1 && row + length > PuzzleGrid.rows) continue;
								if (d[1] == -1 && row - (length - 1) < 0) continue;

								// check collisions
								boolean fits = true;
								int r = row, c = col;
								for (int i_ = 0; i_ < length; i_++) {
									char existing = state.grid[r][c];
									// A cell fits when it is empty ('\0') or already holds the
									// same letter.
									if (existing != '\0' && existing != w.charAt(i_)) {
										fits = false;
										break;
									}
									r += d[1];
									c += d[0];
								}
								if (!fits) continue;

								// place word — only count cells newly filled (not pre-existing overlaps)
								int wr = row, wc = col;
								int overlaps = 0;
								for (int i_ = 0; i_ < length; i_++) {
									if (state.grid[wr][wc] == w.charAt(i_))
										overlaps++;
									else
										state.grid[wr][wc] = w.charAt(i_);
									// Stepping stops on the last letter, so wr and wc end on the
									// word's final cell rather than one past it.
									if (i_ < length - 1) {
										wr += d[1];
										wc += d[0];
									}
								}
								filledInThisWord = length - overlaps;

								// record placement with actual written end coordinates
								if (filledInThisWord > 0) {
									state.placements.add(new WordPlacement(w, row, col, wr, wc));
									placedWord = true;
									break scanLoop;
								}
							}
						}

						if (placedWord) {
							remainingToFill -= filledInThisWord;
							// Once every free cell is filled no further word can add a letter;
							// with enough placements the search ends, otherwise a new attempt
							// begins.
							if (remainingToFill == 0) {
								if (state.placements.size() >= PuzzleGrid.maxWords)
                                    break outer;
								continue outer;
							}
						}
					}
				}

				puzzle = state;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A screen closed while the words loaded has nothing to start, and with no
						// word placed there is nothing to find, so the screen closes.
						if (isDestroyed()) return;
						if (puzzle.placements.size() == 0) {
							finish();
							return;
						}
						// Both penalties shrink as more words are placed; integer division gives 0
						// once more than 200 or 100 words are placed.
						timePenalty = 1000 / puzzle.placements.size() / 5;
						// With 10 placed words timePenalty is 100 / 5 = 20 and missPenalty is 100
						// / 10 = 10.
						missPenalty = 1000 / puzzle.placements.size() / 10;
						// Grows by one per placed word; 10 words give 25.
						foundWordBonus = puzzle.placements.size() + 15;
						// grid.length is the row count; an 8-row grid in mode ordinal 3 gives 40 /
						// 2 + 10 + 5 = 35 letters.
						letterLimit = (puzzle.grid.length * 5 / 2) + 10 + letterBonus; // letter limit
						// The timer task scheduled below starts at once and repeats every 10 ms,
						// so these values must be set first.
						elapsedTicks = 0; // initial timer counter
						letterCounter.setText(letterLimit + ""); // initial letter counter

						// start the countdown timer task
						timer.schedule(new WordSearchTimerTask(WordSearchActivity.this), 0, 10);

						WordSearchView wordsGrid = (WordSearchView) findViewById(R.id.wordsGrid);
						// Text size falls by 3 per cell of the larger side: 52 for a 6-wide grid,
						// 40 for a 10-wide one.
						wordsGrid.setGridTextSize(70 - (Math.max(PuzzleGrid.rows, PuzzleGrid.columns) * 3));

						// A separate Realm instance for the main thread, closed once the pills are
						// built.
						Realm repo = Realm.getDefaultInstance();
						for(WordPlacement w : puzzle.placements) {
							// w.text is the lowercased word, which is how wordIds is keyed.
							int id = wordIds.get(w.text);
							RealmQuery<Word> query = repo.where(Word.class);
							query.equalTo("id", id);
							Word word = query.findFirst();

							TextView pill = (TextView) inflater.inflate(R.layout.mix_and_match_pill, null, false);
							pill.setOnClickListener(new WordSearchClickListener(WordSearchActivity.this, word));

							ViewGroup.MarginLayoutParams param = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							param.setMargins(10, 15, 10, 15);

							pill.setPadding(20, 10, 20, 10);
							pill.setLayoutParams(param);

							// Mode ordinal 3 shows the English word, ordinal 1 its translation,
							// any other mode an empty pill.
							switch (ExerciseTypes.ordinal(wordSearchMode)) {
								case 3: pill.setText(word.getEnglish()); break;
								case 1: pill.setText(word.getTranslation()); break;
								default: pill.setText("");
							}

							pillViews.put(w.text, pill);

							wordsLayout.addView(pill);
						}
						repo.close();

						loadingBar.setVisibility(ProgressBar.GONE);
						wordsGrid.setVisibility(WordSearchView.VISIBLE);
						gridCard.setVisibility(CardView.VISIBLE);

						char[][] letters = new char[PuzzleGrid.rows][PuzzleGrid.columns];
                        String text = "";

						// Cells no word or seed letter touched still hold '\0', which trims to an
						// empty string, so they get a random letter from 'a' to 'z'; seed letters
						// are lowercased here.
						for(int x=0; x<PuzzleGrid.columns; x++) {
							for(int y=0; y<PuzzleGrid.rows; y++) {
								text = ("" + puzzle.grid[y][x]).trim();

								if (!(text.equals("") || (text.equals(null)))) {
                                    letters[y][x] = Character.toLowerCase(puzzle.grid[y][x]);
								} else {
									char num = (char)(new Random().nextInt(26) + 97);
                                    letters[y][x] = num;
								}
							}
						}

						// From here puzzle.grid holds the lowercase letters the view shows.
						puzzle.grid = letters;
						wordsGrid.setLetters(letters);

						// Copies the placements, in order, into the array setWords takes.
						WordPlacement[] wordToBeConnected = new WordPlacement[puzzle.placements.size()];
						int j=0;
						for(WordPlacement w : puzzle.placements) {
							wordToBeConnected[j] = w;
							j++;
						}

						wordsGrid.setWords(wordToBeConnected);
						wordsGrid.setOnWordSearchedListener(new WordSearchedListener(WordSearchActivity.this));
					}
				});
			}
		}).start();

		// These lookups happen before the posted block uses letterCounter, since that block waits
		// in the main thread's queue until onCreate returns.
		timerSeekBar = (CircularSeekBar) findViewById(R.id.seekBar_timer);
		letterCounter = (TextView) findViewById(R.id.txt_letterCounter);

		LinearLayout linearScore = (LinearLayout) findViewById(R.id.linear_score);

		// The same role test that chose the word source above; here it hides the score panel.
		if (userRole == Category.WORD) {
			scoreHidden = true;
			linearScore.setVisibility(LinearLayout.GONE);
		}
	}
}
