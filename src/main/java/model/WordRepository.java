/*
 * Keeps the Leitner state of words. It reads that state from Realm into static caches, clears it,
 * parses the server's copy and writes it back, and runs Realm queries for a category's words, its
 * due words and its words in the box. wordLevels mirrors leitnerLevel by word id. init rebuilds
 * it, saveWords and loadFromResponse update it and clearAll empties it. words holds the due words
 * that findDueWords filters.
 */
package model;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordRepository {
    // Days from now until the next review, per Leitner level 0-8
    public static int[] dayOffsets = {0, 1, 2, 4, 7, 15, 30, 60, 120};
    // Review times per level, filled by G from dayOffsets
    public static ArrayList<Long> reviewTimes = new ArrayList<>();
    /**
     * Word id -> leitnerLevel. A word that is not in the box maps to -1.
     */
    public static HashMap<Integer, Integer> wordLevels = new HashMap<>();
    /**
     * Live Realm results of every word, set by init; Realm keeps them current as rows change.
     */
    public static RealmResults<Word> allWords;
    // Leitner words that are due
    public static List<Word> words = new ArrayList<>();
    public static HashSet<Integer> selectedWords = new HashSet<>();
    public static List<String> languages = Arrays.asList("fa", "en");
    public static int selectedWordId, currentWordId, reviewWordId, matchCount, index, mode;
    // Words in the Leitner box (levels 0-7)
    public static Supplier<RealmQuery<Word>> counter = () -> Realm.getDefaultInstance().where(Word.class)
            .greaterThan("leitnerLevel", -1).and().lessThan("leitnerLevel", 8);

    /**
     * Must run before wordLevels is read. It replaces the map rather than clearing it, so a
     * reference held to the old map stops seeing updates.
     */
    public static void init(Realm realm) {
        allWords = realm.where(Word.class).findAll();
        wordLevels = new HashMap<>();
        for (Word w : allWords) {
            wordLevels.put(w.id, w.leitnerLevel);
        }
    }

    public static void clearAll(Realm realm) {
        realm.beginTransaction();
        // Only rows at level 0 or above are touched, all in one transaction. Each returns to -1
        // with nextReview 0.
        for (Word w : realm.where(Word.class).greaterThan("leitnerLevel", -1).findAll()) {
            w.leitnerLevel = -1;
            w.nextReview = 0;
        }
        realm.commitTransaction();
        // The caches are reset only after the commit. words gets a new list, so older references
        // still hold the former due words.
        wordLevels.clear();
        words = new ArrayList<>();
    }

    // The user's Leitner words as the server keeps them: a = id, b = level, c = added date, d = review date
    public static ArrayList<Word> parseWords(JSONArray array) throws JSONException {
        ArrayList<Word> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Unmanaged holders: only id, level and the two times are set, and the other fields
            // stay null or 0.
            Word w = new Word();
            // Each value arrives as a string and is parsed. A non-numeric value throws
            // NumberFormatException, not JSONException. For example,
            // {"a":"5","b":"2","c":"0","d":"0"} gives word 5 at level 2.
            w.id = Integer.parseInt(o.getString("a"));
            w.leitnerLevel = Integer.parseInt(o.getString("b"));
            w.addedDate = Long.parseLong(o.getString("c"));
            w.nextReview = Long.parseLong(o.getString("d"));
            list.add(w);
        }
        return list;
    }

    public static void saveWords(Realm realm, ArrayList<Word> list) {
        realm.beginTransaction();
        for (Word w : list) {
            // Ids with no stored row are skipped and leave wordLevels unchanged.
            Word stored = realm.where(Word.class).equalTo("id", w.id).findFirst();
            if (stored != null) {
                stored.leitnerLevel = w.leitnerLevel;
                stored.addedDate = w.addedDate;
                stored.nextReview = w.nextReview;
                wordLevels.put(w.id, w.leitnerLevel);
            }
        }
        realm.commitTransaction();
    }

    public static void loadFromResponse(JSONObject response) throws JSONException {
        // Only wordLevels changes here; no Realm row is written.
        for (Word w : parseWords(response.getJSONArray("userWords"))) {
            wordLevels.put(w.id, w.leitnerLevel);
        }
    }

    // A word may go into the Leitner box when its book is free or bought
    public static boolean canAddToLeitner(int wordId) {
        // An id with no stored word gives a null start, so the loop never runs and the result is
        // false.
        Word w = Realm.getDefaultInstance().where(Word.class).equalTo("id", wordId).findFirst();
        // Walks from the word's category up through parentId links until findById returns null.
        // The first ancestor that is free, bought or among the owned books returns true. For
        // example, the tests' category 526 is free, so its words pass at the first step.
        for (Category c = w == null ? null : Category.findById(w.categoryId); c != null; c = Category.findById(c.parentId)) {
            if (c.isFree != 0 || c.isPurchased != 0 || BookRegistry.ownedBooks.contains(c.id)) {
                return true;
            }
        }
        return false;
    }

    public static RealmResults<Word> findWords(Realm realm, Collection<String> categoryIds) {
        // Matches words whose categoryId equals any id in the collection.
        return realm.where(Word.class).in("categoryId", categoryIds.toArray(new String[0])).findAll();
    }

    public static RealmResults<Word> findWords(Realm realm, String categoryId) {
        // Searches the ids that BookRegistry.getCategoryIds returns for this one category.
        return findWords(realm, BookRegistry.getCategoryIds(categoryId));
    }

    public static List<Word> findWords(String categoryId) {
        // Uses the default Realm of the calling thread.
        return findWords(Realm.getDefaultInstance(), categoryId);
    }

    // The due words whose book is this category: a Leitner book row's words and its review's
    public static RealmResults<Word> findDueWords(Realm realm, String categoryId) {
        List<Word> list = new ArrayList<>();
        // Filters the cached due list in memory, then turns the matches back into a live query by
        // id.
        for (Word w : words) {
            if (BookRegistry.wordBooks.get(w.id).contains(categoryId)) {
                list.add(w);
            }
        }
        return createQuery(realm, list);
    }

    // Words of these categories that are in the Leitner box or learned
    public static RealmResults<Word> getReviewWords(Realm realm, Collection<String> categoryIds) {
        // Narrows the category query to level 0 and above, which covers box levels 0-7 and learned
        // level 8.
        return findWords(realm, categoryIds).where().greaterThan("leitnerLevel", -1).findAll();
    }

    public static RealmResults<Word> createQuery(Realm realm, List<Word> list) {
        // Builds the id array for Realm's in filter. A word whose row no longer exists drops out
        // of the result.
        Integer[] ids = new Integer[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).id;
        }
        return realm.where(Word.class).in("id", ids).findAll();
    }
}
