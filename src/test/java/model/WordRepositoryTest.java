package model;

import static org.junit.Assert.assertEquals;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class WordRepositoryTest {
    private Realm realm;

    private static Word word(int id, String text, String meaning, String categoryId) {
        return new Word(id, text, meaning, "", "", "", categoryId, "");
    }

    private static void category(String id, String parentId) {
        Category c = new Category(id, 0, parentId, 2, "Title " + id, "", 0, "", 1, 1, 0, 0);
        Category.categoryMap.put(id, c);
        Category.categoryList.add(c);
        Category.subCategoryMap.computeIfAbsent(parentId, k -> new ArrayList<>()).add(c);
    }

    @Before
    public void setUp() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("test").build());
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(word(1, "house", "خانه", "526"));
        realm.insertOrUpdate(word(2, "horse", "اسب", "667"));
        realm.insertOrUpdate(word(3, "home", "خانه، منزل", "1998"));
        realm.commitTransaction();
        Category.categoryMap.clear();
        Category.categoryList.clear();
        Category.subCategoryMap.clear();
        category("1", "0");
        category("526", "1");
        category("667", "1");
        category("891", "0");
        category("1998", "891");
    }

    @Test
    public void leitnerLevelsAndDueTimes() throws Exception {
        long now = System.currentTimeMillis();
        JSONArray userWords = new JSONArray("[{\"a\":\"1\",\"b\":\"0\",\"c\":\"0\",\"d\":\"" + (now - 1000) + "\"},"
                + "{\"a\":\"2\",\"b\":\"3\",\"c\":\"0\",\"d\":\"" + (now + 86400000L) + "\"},"
                + "{\"a\":\"3\",\"b\":\"8\",\"c\":\"0\",\"d\":\"999999999999999\"}]");
        WordRepository.saveWords(realm, WordRepository.parseWords(userWords));

        RealmQuery<Word> due = realm.where(Word.class).lessThan("nextReview", now)
                .greaterThan("leitnerLevel", -1).lessThan("leitnerLevel", 8);
        assertEquals(1, due.count());
        assertEquals("house", due.findFirst().getWord());
        assertEquals(2, WordRepository.counter.get().count());
        assertEquals(3, (int) WordRepository.wordLevels.get(2));

        // Re-adding a word replaces the stored one (add to Leitner: level 0, due at once)
        realm.beginTransaction();
        Word w = new Word(2, "horse", "اسب", "", "", "", "667", "");
        w.leitnerLevel = 0;
        w.nextReview = 0L;
        realm.insertOrUpdate(w);
        realm.commitTransaction();
        assertEquals(2, due.count());
        assertEquals(3, realm.where(Word.class).findAll().size());
    }

    @Test
    public void searchByWordAndMeaning() {
        List<Word> found = realm.where(Word.class).sort("wordLength", Sort.ASCENDING)
                .contains("word", "hom").or().contains("persianMeaning", "خانه").limit(30L).findAll();
        assertEquals(2, found.size());
        assertEquals("home", found.get(0).getWord());
        assertEquals(1, realm.where(Word.class).equalTo("word", "HORSE", Case.INSENSITIVE).count());
        assertEquals(0, realm.where(Word.class).equalTo("word", "HORSE", Case.SENSITIVE).count());
    }

    @Test
    public void categoryWords() {
        assertEquals(2, WordRepository.findWords(realm, "1").size());
        assertEquals(1, WordRepository.findWords(realm, "891").size());
        assertEquals("Title 1 > Title 526", Category.buildTreePath(Category.findById("526")));
        assertEquals(2, BookRegistry.getBooks().size());
    }
}
