package model;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class BookRegistry {
    public static HashSet<String> bookSet = new HashSet<>();
    public static HashMap<String, Category> bookMap = new HashMap<>();
    public static HashMap<String, String> bookDetails = new HashMap<>();
    public static HashMap<String, Integer> bookProgress = new HashMap<>();
    public static HashMap<String, String> bookIdsByKey = new HashMap<>();
    public static HashSet<String> ownedBooks = new HashSet<>();
    public static HashSet<Integer> bookIds = new HashSet<>();
    // word id -> ids of the books that hold the word: the book of the word's category, read at each look-up
    public static HashMap<Integer, HashSet<String>> wordBooks = new HashMap<Integer, HashSet<String>>() {
        @Override
        public HashSet<String> get(Object id) {
            // Each look-up opens the default Realm and queries it. A word id that isn't stored
            // gives null, not an empty set.
            Word w = Realm.getDefaultInstance().where(Word.class).equalTo("id", (Integer) id).findFirst();
            return w == null ? null : new HashSet<>(Collections.singleton(Category.getKey(w.categoryId)));
        }
    };
    // category id -> ids of the words in it and in the categories under it, read from the words at each look-up
    public static HashMap<String, ArrayList<Integer>> wordIdsByCategory = new HashMap<String, ArrayList<Integer>>() {
        @Override
        public ArrayList<Integer> get(Object id) {
            // Computed on every call, so values put into this map are never returned by get.
            return getWordIds((String) id);
        }
    };

    public static ArrayList<Category> getBooks() {
        // Books are the role-0 categories directly under parent id "0".
        return Category.findByRoleAndParent(0, "0");
    }

    // The category and all categories under it
    public static ArrayList<String> getCategoryIds(String parentId) {
        // The list grows while it is read, which walks the tree level by level. For example, 1
        // with children 2 and 3, where 2 has child 4, gives [1, 2, 3, 4]. A cycle in
        // subCategoryMap would never end.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(parentId);
        for (int i = 0; i < ids.size(); i++) {
            ArrayList<Category> children = Category.subCategoryMap.get(ids.get(i));
            for (int j = 0; children != null && j < children.size(); j++) {
                ids.add(children.get(j).id);
            }
        }
        return ids;
    }

    public static ArrayList<Integer> getWordIds(String categoryId) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Word w : WordRepository.findWords(categoryId)) {
            ids.add(w.id);
        }
        return ids;
    }
}
