/*
 * Holds one reading or listening text with its translation, audio name, questions and sub-items.
 * The static collections index all items and are shared by every user of the class.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadingItem {
    // category id -> the readings or listening texts of the category
    public static HashMap<String, List<ReadingItem>> itemsByCategory = new HashMap<>();
    public static HashMap<String, ReadingItem> itemMap = new HashMap<>();
    public static ArrayList<ReadingItem> itemList = new ArrayList<>();
    public static ArrayList<String> listeningFiles = new ArrayList<>();

    static {
        // Static initialisers run in textual order, so the collections above already exist when
        // this load runs. Placing the block above them would reset them to empty afterwards.
        CourseContent.load();
    }
    public int id;
    public int type;
    public String title;
    public String text;
    public String persianText;
    public String audioFile;
    public boolean hasTranslation;
    public List<Question> questions = new ArrayList<>();
    public List<ReadingItem> subItems = new ArrayList<>();

    public static ArrayList<ReadingItem> copyList(List<ReadingItem> items) {
        // The copy is a new list holding the same item references. Adding or removing in it leaves
        // the source list alone, but the items themselves are shared.
        return new ArrayList<>(items);
    }
}
