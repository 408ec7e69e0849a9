package util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import settings.ReviewMode;

/**
 * The app's settings, held in static fields. BaseActivity loads them from the default
 * SharedPreferences under the Ref* keys and saves the ones the user changes.
 */
public final class AppSettings {
    /**
     * These two defaults hold until the settings are loaded. The other fields start at Java's
     * zero, false or null.
     */
    public static String language = "en";
    public static String speechLanguage = "en-US";
    /**
     * Starts null. TextToSpeechPlayer treats any value but "EN" as American.
     */
    public static String pronunciationLanguage;
    public static boolean automaticPronunciation;
    public static boolean pronunciationTestsEnabled;
    public static float pronunciationSpeed;
    public static boolean showPersianMeaning;
    public static boolean showEnglishMeaning;
    public static boolean showImage;
    public static boolean showExample;
    public static int fontSize;
    public static boolean fontHasChanged;
    public static boolean goToLeitner;
    public static int mixAndMatchPillsCount;
    /**
     * A position in leitnerChoices, so it must stay between 0 and 2.
     */
    public static int useChoicesAsLeitnerChoice;
    // Indexed by useChoicesAsLeitnerChoice, in the order of the settings spinner.
    public static List<ReviewMode> leitnerChoices = Arrays.asList(ReviewMode.values());
    public static ReviewMode leitnerChoice;
    public static String wordLastUpdateDate;
    public static String newlyPublishedBookCategoriesUpdateDate;
    public static String newContentNotificationDate;
    // Category id -> "t-f", "d-f", "np-t-f" or a progress number.
    public static HashMap<String, String> learnedCategoryMap;
    public static String userShebaNumber;
    public static String shebaOwnerName;
    public static long lastBackupDate;
    public static String reviewedBooks;
    public static boolean hasCrashed;
    public static String crashReport;
}
