/*
 * Models one category node and keeps the shared, static indexes of all categories: by id, by
 * parent id, and as a flat list. These indexes are filled outside this class. The static lookups
 * walk the tree upward through parentId, through findById, to find a category's top book or build
 * its title path. The word queries pass through WordRepository and then filter Realm results by
 * leitnerLevel to separate new, reviewed and learned words.
 */
package model;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Category {
    // userRole values: which part of the app a category belongs to (0 = the word books)
    public static final int WORD = 1, BOOK = 2, SPECIAL = 3, PAGE = 4, AUDIO = 5, LISTENING = 6, PERSIAN = 7,
            READING = 8, TEACHER = 9, GAMES_ROLE = 10, ROLE_HIGH_SCHOOL = 11, ROLE_PRIMARY_SCHOOL = 12,
            ROLE_LEARN_ENGLISH = 13, TYPE_GRAMMAR = 17,
            TYPE_LISTENING = 18, TYPE_READING = 19,
            unrankedMode = 0, ITEMS_PER_ROW = 4;
    /**
     * Maps an id to its category; findById returns null for an id that is not in the map.
     */
    public static HashMap<String, Category> categoryMap = new HashMap<>();
    /**
     * Maps a parent id to its direct children, used when a category's own children list is null.
     */
    public static HashMap<String, ArrayList<Category>> subCategoryMap = new HashMap<>();
    /**
     * Scanned in order by findByRoleAndParent and copied by getAllCategories.
     */
    public static ArrayList<Category> categoryList = new ArrayList<>();
    public static ArrayList<String> newContentIds = new ArrayList<>();
    /**
     * Shared slots for the current and special categories; this class never assigns them.
     */
    public static Category current, defaultCategory, allCategory, restrictedCategory, EMPTY_CATEGORY, ROOT;

    public String id;
    public String parentId;
    public int type;
    public String title;
    public String description;
    public int role;
    public String imageName;
    // "hidden" for a unit still under development
    public String status = "";
    public int order;
    public int colorStart;
    public int colorEnd;
    /**
     * These stay 0, because the constructor does not set them.
     */
    public int price, accessLevel, isFree, isPurchased, choiceTest, sentenceTest;
    public Category parent;
    public ArrayList<Category> children;

    public Category(String id, int position, String parentId, int type, String title, String description, int role, String imageName, int order, int rank, int colorStart, int colorEnd) {
        this.id = id;
        this.parentId = parentId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.role = role;
        this.imageName = imageName;
        this.order = order;
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
    }

    /**
     * A set children field takes priority; otherwise the list from subCategoryMap is returned
     * itself, not a copy, and a missing entry gives a new empty list.
     */
    public ArrayList<Category> getChildren() {
        if (children != null) {
            return children;
        }
        ArrayList<Category> list = subCategoryMap.get(id);
        return list == null ? new ArrayList<>() : list;
    }

    public String fullCode() {
        return id;
    }

    public static Category findById(String id) {
        return categoryMap.get(id);
    }

    public static Category find(int id) {
        return findById("" + id);
    }

    /**
     * Throws NumberFormatException for an id that is not a decimal integer.
     */
    public static int parseId(String id) {
        return Integer.parseInt(id);
    }

    /**
     * An unknown id makes findById return null, so reading parentId throws NullPointerException.
     */
    public static String parentOf(String id) {
        return findById(id).parentId;
    }

    // The id of the book (the top category) that holds the category
    public static String getKey(String id) {
        // Climbs parents while the parent exists in the map: for "42" under "7" under "0", with
        // "0" unmapped, the result is "7". An unknown id is returned unchanged.
        Category c = findById(id);
        while (c != null && findById(c.parentId) != null) {
            c = findById(c.parentId);
        }
        return c == null ? id : c.id;
    }

    /**
     * Prepends each ancestor's title, so a lesson under Unit 1 under Book A becomes "Book A > Unit
     * 1 > lesson".
     */
    public static String buildTreePath(Category category) {
        String path = category.title;
        for (Category c = findById(category.parentId); c != null; c = findById(c.parentId)) {
            path = c.title + " > " + path;
        }
        return path;
    }

    public static ArrayList<Category> findByRoleAndParent(int role, String parentId) {
        ArrayList<Category> list = new ArrayList<>();
        for (Category c : categoryList) {
            // A category whose parentId is null throws here; role 0 with parent "0" selects the
            // top-level books.
            if (c.role == role && c.parentId.equals(parentId)) {
                list.add(c);
            }
        }
        return list;
    }

    public static ArrayList<Category> getAllCategories() {
        // Returns a copy, so callers can sort or trim it without changing categoryList.
        return new ArrayList<>(categoryList);
    }

    public static ArrayList<Category> getSubCategories(Category category) {
        return category.getChildren();
    }

    // The reviewed books, newest first; count 0 gives all of them
    public static ArrayList<Category> getLastReviewed(int count) {
        ArrayList<Category> list = new ArrayList<>();
        // reviewedBooks is a comma-separated id list; reversing it puts the newest first. For
        // "3,9,5" with count 2 the result is 5 then 9.
        List<String> ids = new ArrayList<>(Arrays.asList(util.AppSettings.reviewedBooks.split(",")));
        Collections.reverse(ids);
        for (String id : ids) {
            // Unknown ids are skipped and do not count toward the limit; once the limit is reached
            // the loop keeps going but adds nothing more.
            if (findById(id) != null && (count == 0 || list.size() < count)) {
                list.add(findById(id));
            }
        }
        return list;
    }

    public static ArrayList<Word> getWords(Category category) {
        return new ArrayList<>(WordRepository.findWords(category.id));
    }

    // Words not yet put into the Leitner box
    public static ArrayList<Word> getNewWords(Category category) {
        // leitnerLevel -1 marks a word not yet in the box; each call opens the default Realm
        // instance.
        return new ArrayList<>(WordRepository.findWords(Realm.getDefaultInstance(), category.id).where().equalTo("leitnerLevel", -1).findAll());
    }

    public static ArrayList<Word> getReviewedWords(Category category) {
        // Any level from 0 up counts as reviewed, so learned words are included too.
        return new ArrayList<>(WordRepository.findWords(Realm.getDefaultInstance(), category.id).where().greaterThan("leitnerLevel", -1).findAll());
    }

    public static ArrayList<Word> getLearnedWords(Category category) {
        // Only words at level 8 count as learned.
        return new ArrayList<>(WordRepository.findWords(Realm.getDefaultInstance(), category.id).where().equalTo("leitnerLevel", 8).findAll());
    }
}
