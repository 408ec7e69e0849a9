/*
 * Gives every screen of the app a shared frame plus a pool of static state and helpers.
 * setContentView inflates a common drawer, toolbar and bottom-navigation layout, attaches listener
 * objects to its items and nests the screen's own layout inside it. onCreate sets up the static
 * preferences, speech player, download folder and crash handler. onResume reloads all settings,
 * makes the activity the target of the static helpers, may relaunch it in the chosen language, and
 * registers a connectivity receiver that onPause removes. Static helpers post Volley requests,
 * show dialogs and manage downloaded files, while DownloadTask fetches and unpacks an image
 * archive and WordPopupBridge lets page script look up a tapped word.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import model.AppInfo;
import model.BookRegistry;
import model.Category;
import model.DataStore;
import model.PackageItem;
import model.ReadingItem;
import model.Word;
import model.WordRepository;
import model.AppConfig;

import com.bumptech.glide.Glide;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.GlideGifView;
import com.selnodex.mehdi.leitner.G;

import app.leitner.callbacks.BackupClickListener;
import app.leitner.callbacks.BuyPackagesClickListener;
import app.leitner.callbacks.CloseClickListener;
import app.leitner.callbacks.ContactUsClickListener;
import app.leitner.callbacks.SpeakTextRunnable;
import app.leitner.callbacks.DialogDismissListener;
import app.leitner.callbacks.DownloadBackupClickListener;
import app.leitner.callbacks.GamesClickListener;
import app.leitner.callbacks.GoToHighScoresClickListener;
import app.leitner.callbacks.ImageDownloadThread;
import app.leitner.callbacks.LeitnerBooksClickListener;
import app.leitner.callbacks.LeitnerTestClickListener;
import app.leitner.callbacks.LogoutBackupClickListener;
import app.leitner.callbacks.MenuClickListener;
import app.leitner.callbacks.OtherProductsClickListener;
import network.PostRequest;
import app.leitner.callbacks.ProfileClickListener;
import app.leitner.callbacks.GameScoreErrorCallback;
import app.leitner.callbacks.GameScoreCallback;
import app.leitner.callbacks.ResendScoreClickListener;
import app.leitner.callbacks.ResetTourClickListener;
import app.leitner.callbacks.SettingsClickListener;
import app.leitner.callbacks.ShareAppClickListener;
import app.leitner.callbacks.StatisticsClickListener;
import app.leitner.callbacks.TextChangeListener;
import app.leitner.callbacks.UpdatePageClickListener;
import app.leitner.callbacks.WordCardBottomSheet;
import app.leitner.callbacks.WordSuggestionClickListener;

import util.TextToSpeechPlayer;
import util.AppSettings;
import util.HtmlImageGetter;
import util.SocketFactoryProvider;

import androidx.appcompat.app.AppCompatActivity;
import android.app.LocaleManager;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import com.android.volley.DefaultRetryPolicy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.github.mikephil.charting.data.PieEntry;

import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ZipUtils;

import app.adapter.WordAutoCompleteAdapter;

/**
 * Shared base for the app's screens. Most state is static and shared by every screen, and currentActivity
 * points at whichever activity resumed last, so static helpers act on the screen in front.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Compared with Category.unrankedMode in showTimesUpDialog; when they are equal, the row
     * linking to the high-score list is hidden.
     */
    public static int gameType;
    public static boolean isProcessing;
    /**
     * Address that downloadImages passes to DownloadTask, so it must be set before downloadImages
     * runs; only its first element is fetched.
     */
    public static String downloadUrl;
    /**
     * Rebuilt from the language code by setAppLanguage, changeLanguage and the language check in
     * onResume.
     */
    public static Locale appLocale;
    /**
     * Set true near the end of onCreate, once the crash handler is installed.
     */
    public static boolean isAppInitialized;
    /**
     * Holds the outcome of the last checkSpeechRecognition probe.
     */
    public static boolean isSpeechRecognitionAvailable;
    /**
     * Replaced by a new Handler on every postDelayedTask or postDelayedDefault call, so onDestroy
     * can only reach the most recent one.
     */
    public static Handler handler;
    /**
     * Recreated by every onCreate, so it belongs to whichever screen was created last; onStop and
     * onDestroy stop its player.
     */
    public static TextToSpeechPlayer speechEngine;
    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences preferences;
    /**
     * This and the other static views below are reassigned by each setContentView, so they point
     * at the drawer of the most recently built screen; handleBackupResponse and ErrorListener
     * reach them through the class rather than through an instance.
     */
    public static LinearLayout logoutLayout;
    public static ProgressBar backupProgress;
    /**
     * Holds the last dialog built by setContentView or by showErrorDialog.
     */
    public static androidx.appcompat.app.AlertDialog alertDialog;
    public static ProgressBar getBackupProgress;
    public static LinearLayout backupLayout;
    public static LinearLayout getBackupLayout;
    /**
     * pendingBookId and pendingScore record the book and score of the last submitGameScore call.
     */
    public static String pendingBookId;
    public static DataStore dataStore;
    public static int pendingScore;
    /**
     * When true, a successful response in handleBackupResponse also logs the user out.
     */
    public static boolean logoutAfterBackup;
    /**
     * Once submitGameScore sets it, later submissions reuse the existing dialog views instead of
     * building a new dialog; nothing in this class clears it.
     */
    public static boolean scoreDialogShown;
    /**
     * Cleared by updateLeitnerCounts.
     */
    public static boolean needsRefresh;
    /**
     * newHighScoreText and resendScoreLayout are assigned when submitGameScore builds its dialog,
     * and showNewHighScore uses them, so they stay null until the first submission.
     */
    public static TextView newHighScoreText;
    public static RelativeLayout resendScoreLayout;
    public static ProgressBar resendProgress;
    public static ProgressBar logoutProgress;
    public static int correctCount;
    public static int wrongCount;
    public static int questionCount;
    public static int score;
    public static BaseActivity currentActivity;
    public static int remainingTime;
    /**
     * Loaded from preferences in onCreate, sent as the Authorization header of the DownloadTask
     * POST, and blanked by logout.
     */
    public static String loginToken;
    /**
     * A value of 2 makes DownloadTask send a POST with a JSON body built from requestParams; any
     * other value leaves the connection's default method and sends no body.
     */
    public static int requestMethod;
    public static ArrayList pendingItems = new ArrayList<>();
    /**
     * Read in setContentView to decide whether the drawer's update item stays visible.
     */
    public static boolean isUpdateAvailable = false;
    public static String baseUrl = G.baseUrl;
    public static String lastQuery = "";
    public static Boolean isReviewMode;
    public static String selectedBookId;
    /**
     * canGoToLeitner and canTakeTest are reset to false and recomputed from the Leitner word count
     * by updateLeitnerCounts.
     */
    public static Boolean canGoToLeitner;
    public static String selectedCategory;
    public static int selectedIndex;
    public static String submitScoreUrl;
    public static ArrayList selectedWords;
    /**
     * Each entry becomes a field of the JSON body of the DownloadTask POST.
     */
    public static HashMap requestParams;
    public static String searchedWord;
    /**
     * When true, setContentView hides both the share item and the other-products item.
     */
    public static boolean hideSharing;
    public static String currentBookName;
    /**
     * Empty until onCreate sets it to the app's external files directory plus /.leitnerDls; every
     * file helper here builds its paths by appending to it, so those helpers need a screen to have
     * been created first.
     */
    public static String leitnerDirectory;
    public static String[] wordSuffixes;
    public static int requestTimeoutMs;
    public static ArrayList wordIds;
    /**
     * Gates every use of downloadDialog, both in onCreateDialog and in DownloadTask.
     */
    public static boolean showDownloadProgress;
    public static int pageSize;
    /**
     * Computed in onCreate as whether any stored word has leitnerLevel above -1; when false,
     * setContentView hides the backup item.
     */
    public static boolean hasLeitnerWords;
    public static Boolean canTakeTest;
    public static int userRole, insetDp, themeColor, pendingResultCode, userId, selectedGame, gameMode,
            wordSearchMode, testMode;
    public static AppConfig appConfig;
    public static String userName, updateDescription, pieCenterText, pieLabel;
    public static boolean isShopHidden, isBackupEnabled;
    public static ArrayList<String> gameExcludedBookIds = new ArrayList<>();
    public static ArrayList<Integer> pieColors = new ArrayList<>();
    public static ArrayList<PieEntry> pieEntries = new ArrayList<>();
    public static String downloadPageUrl, serverAppVersion = "";
    public WordAutoCompleteAdapter searchAdapter;
    public LinearLayout menuLayout;
    /**
     * Built in setContentView; ErrorListener cancels it when a request fails.
     */
    public ProgressDialog loadingDialog;
    public LinearLayout buyPackagesLayout;
    public LinearLayout statisticsLayout;
    public DrawerLayout drawerLayout;
    public LinearLayout shareAppLayout;
    public LinearLayout profileLayout;
    public FrameLayout contentFrame;
    /**
     * Assigned by downloadImages and used by DownloadTask.onPostExecute as the folder the archive
     * is unpacked into.
     */
    public File downloadDir;
    /**
     * Created by onCreateDialog for id 0 and then updated and dismissed by DownloadTask.
     */
    public ProgressDialog downloadDialog;
    public Intent recognizerIntent;
    public LinearLayout closeLayout;
    public LinearLayout toolbarLayout;
    public LinearLayout bottomNavigationLayout;
    public LinearLayout otherProductsLayout;
    public AutoCompleteTextView searchWordInput;
    public TextView leitnerCountText;
    public GlideGifView leitnerGif;
    public GlideGifView testGif;
    /**
     * Time in milliseconds of the back press that opened the current exit window.
     */
    public long lastBackPressTime;
    public Toast exitToast;
    public LinearLayout updateAppLayout;
    public String backupGetUserWordsUrl = G.apiUrl + "/backupGetUserWords";
    /**
     * Endpoint that backupUserWords posts to.
     */
    public String backupUserWordsUrl = G.apiUrl + "/backupUserWords";
    /**
     * Starts as en, is replaced in onCreate by getLanguageCode, and onResume compares the chosen
     * language against it.
     */
    public String systemLanguage = "en";
    /**
     * Tracks the last connectivity broadcast received while the screen was resumed.
     */
    public boolean isOnline = false;
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network sets the screen offline, while a non-null network that reports
            // itself not connected leaves isOnline unchanged.
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    BaseActivity.this.setOnline();
                }
            } else {
                BaseActivity.this.setOffline();
            }
        }
    };
    public boolean exitConfirmed = false;
    /**
     * False by default, so onBackPressed uses the normal back behaviour unless the flag is set.
     */
    public boolean doubleBackToExit = false;

    static {
        isReviewMode = Boolean.FALSE;
        selectedBookId = "";
        canGoToLeitner = Boolean.FALSE;
        selectedCategory = "";
        selectedIndex = 0;
        submitScoreUrl = G.apiUrl + "/submitScore";
        selectedWords = new ArrayList<>();
        requestParams = new HashMap<>();
        searchedWord = "";
        hideSharing = false;
        currentBookName = "";
        leitnerDirectory = "";
        // WordPopupBridge strips the first suffix, in this order, whose stem is a stored word. For
        // boxes, s matches before es, so boxe is looked up first and box only when boxe is not
        // stored.
        wordSuffixes = new String[]{"ing", "ly", "ed", "s", "es", "er", "en", "est", "'s", "'t"};
        // In milliseconds, passed to DefaultRetryPolicy for every request queued through
        // addRequest.
        requestTimeoutMs = 50000;
        wordIds = new ArrayList<>();
        showDownloadProgress = true;
        pageSize = 20;
        hasLeitnerWords = false;
        canTakeTest = Boolean.FALSE;
    }

    /**
     * True only for an existing path that is not a directory; loadWordImage uses it to choose
     * between the cached file and a download.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists() && !file.isDirectory();
    }

    /**
     * Replaces the model classes' static maps and sets with new empty ones rather than clearing
     * them, so any code still holding an old collection keeps its old contents. logout calls it
     * before the stored word data is cleared.
     */
    public static void clearCaches() {
        Category.categoryMap = new HashMap<>();
        Category.subCategoryMap = new HashMap<>();
        Category.categoryList = new ArrayList<>();
        new ArrayList<>();
        ReadingItem.itemMap = new HashMap<>();
        ReadingItem.itemList = new ArrayList<>();
        PackageItem.packagesById = new HashMap<>();
        PackageItem.packages = new HashMap<>();
        PackageItem.allPackages = new HashSet<>();
        BookRegistry.bookSet = new HashSet<>();
        BookRegistry.bookMap = new HashMap<>();
        BookRegistry.bookDetails = new HashMap<>();
        BookRegistry.bookProgress = new HashMap<>();
        BookRegistry.bookIdsByKey = new HashMap<>();
        new ArrayList<>();
        BookRegistry.ownedBooks = new HashSet<>();
        new ArrayList<>();
        WordRepository.selectedWords = new HashSet<>();
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete only removes a
     * directory once it is empty.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Animates alpha from 0 to 1 over duration ms after delay ms. The view is made visible inside
     * the update callback rather than before start, so a hidden view stays hidden for the whole
     * delay.
     */
    public static void fadeIn(View view, int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                view.setVisibility(View.VISIBLE);
                float floatValue = (Float) animation.getAnimatedValue();
                view.setAlpha(floatValue);
            }
        });
        animator.start();
    }

    /**
     * Lists plain files under leitnerDirectory + folder. With a non-empty extensions string, each
     * name is added once per "/"-separated extension, with that extension appended. For example
     * "a" with "x/y" gives "ax" and "ay". With "", the single split element leads to each bare
     * name being added once.
     */
    public static ArrayList listFileNames(String folder, String extensions) {
        ArrayList list = new ArrayList<>();
        String[] extensionList = extensions.split("/");
        File file = new File(leitnerDirectory + folder);
        // listFiles gives null for a missing folder or a plain file, and then the returned list is
        // empty.
        if (file.listFiles() != null) {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    for (String extension : extensionList) {
                        if (!extensions.equals("")) {
                            list.add(child.getName() + extension);
                        } else {
                            list.add(child.getName());
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Resolves the string through a copy of the context's configuration carrying
     * AppSettings.language, so the text follows the in-app language even when the context's own
     * locale differs; the context itself is left unchanged.
     */
    public static String getLocalizedString(Context context, int resId) {
        Locale locale = new Locale(AppSettings.language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getText(resId).toString();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * From API 29 the write permission is not checked and true is returned. Below that, a missing
     * grant starts a request with code 1 and returns false at once; the result handler later
     * resumes only downloadImages, so other callers simply skip their work.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        return false;
    }

    /**
     * Clears caches and stored word data, starts LoginActivity with CLEAR_TOP, blanks the token in
     * memory and preferences, sets RefAppShouldDownloadBackupData to true and finishes the current
     * screen. It needs currentActivity and prefsEditor to be set.
     */
    public static void logout() {
        clearCaches();
        WordRepository.clearAll(io.realm.Realm.getDefaultInstance());
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // startActivity only queues the launch, so the preference writes and finish below still
        // run on this screen.
        currentActivity.startActivity(intent);
        loginToken = "";
        prefsEditor.putBoolean("RefAppShouldDownloadBackupData", true);
        prefsEditor.putString("RefLoginToken", "");
        prefsEditor.commit();
        currentActivity.finish();
    }

    /**
     * Saturation 0 removes all colour, and image alpha 128 draws the image at about half opacity.
     */
    public static void makeGrayscale(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0F);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setImageAlpha(128);
    }

    /**
     * Hides both progress bars first, then reads status from the JSON reply. 200 shows a success
     * toast, logs out when logoutAfterBackup is set, and stores the backup time; 404, 500,
     * unparsable JSON or a missing status show the failure dialog; an empty reply or any other
     * status only hides the bars.
     */
    public static void handleBackupResponse(String response) {
        backupProgress.setVisibility(View.GONE);
        logoutProgress.setVisibility(View.GONE);
        if (!response.equals("")) {
            try {
                int status = new JSONObject(response).getInt("status");
                if (status == 200) {
                    Context context = G.context;
                    Toast.makeText(context,
                            getLocalizedString(context, R.string.toast_backup_successful), Toast.LENGTH_SHORT).show();
                    // logout() runs before the backup date is saved, so the date is still written
                    // through the same static prefsEditor after the screen starts finishing.
                    if (logoutAfterBackup) {
                        logout();
                    }
                    AppSettings.lastBackupDate = System.currentTimeMillis();
                    prefsEditor.putLong("RefLastBackUpDataDate", AppSettings.lastBackupDate);
                    prefsEditor.commit();
                }
                if (status == 404 || status == 500) {
                    showErrorDialog(getLocalizedString(G.context, R.string.dialog_login_failed_title),
                            getLocalizedString(G.context, R.string.toast_backup_unsuccessful));
                    return;
                }
            } catch (JSONException e) {
                showErrorDialog(getLocalizedString(G.context, R.string.dialog_login_failed_title),
                        getLocalizedString(G.context, R.string.toast_backup_unsuccessful));
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the map as a JSON array of one-entry objects, the format onResume parses back; for
     * example a map holding 3 to "true" becomes [{"3":"true"}]. Keys must be strings for the cast,
     * and a JSONException leaves the stored preference unchanged.
     */
    public static void saveLearnedCategoryMap(HashMap map) {
        try {
            JSONArray array = new JSONArray();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                JSONObject object = new JSONObject();
                object.put(key, value);
                array.put(object);
            }
            prefsEditor.putString("RefLearnEnglishCategoryIdIsLearnedMap", array.toString());
            prefsEditor.commit();
        } catch (JSONException e) {}
    }

    /**
     * For each name, cuts the path at the last occurrence of extension, so song.mp3 with .mp3 is
     * renamed to song. A name without the extension throws inside the try, the trace is printed
     * and the loop moves on to the next name.
     */
    public static void renameFiles(String folder, String extension, ArrayList names) {
        File file = new File(leitnerDirectory + folder);
        if (file.isDirectory()) {
            for (String name : (ArrayList<String>) names) {
                try {
                    String path = file + "/" + name;
                    if (new File(path).renameTo(new File(path.substring(0, path.lastIndexOf(extension))))) {
                        System.out.println("Rename successful");
                        continue;
                    }
                    System.out.println("Rename failed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns without loading when storage permission is missing. Otherwise derives the remote URL
     * and local folder from imageType, creates the folder if needed, and either starts
     * ImageDownloadThread for a file not yet cached or loads the cached file with Glide.
     */
    public static void loadWordImage(Activity activity, String name, int imageType, ImageView view) {
        if (!checkStoragePermission(activity)) {
            return;
        }
        String url = G.baseUrl;
        String folder = leitnerDirectory;
        // imageType is an enum ordinal shifted by one; 0 stands for null
        if (imageType == 0) {
            throw null;
        }
        // For imageType 1, type 0 selects word images, so cat is fetched from base/images/cat.jpg
        // into leitnerDirectory/wordImages; imageType 2 gives type 1 and the packageImages paths.
        int type = imageType - 1;
        // Types above 1 match neither branch, so the URL stays the base URL and the folder stays
        // leitnerDirectory.
        if (type != 0) {
            if (type == 1) {
                url = url + "/packageImages/" + name + ".jpg";
                folder = folder + "/packageImages";
            }
        } else {
            url = url + "/images/" + name + ".jpg";
            folder = folder + "/wordImages";
        }
        File file = new File(folder);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        // The local file name is the bare name without .jpg, while the remote URL carries the
        // extension.
        String path = folder + "/" + name;
        if (!fileExists(path)) {
            new ImageDownloadThread(activity, url, view, path).start();
        } else {
            Glide.with(G.context).load(new File(path)).into(view);
        }
    }

    /**
     * Applies the bundled Times New Roman font from currentActivity's assets, fixed extra line
     * spacing and the light text colour, then renders the HTML with HtmlImageGetter supplying
     * drawables for img tags.
     */
    public static void setStyledText(TextView view, String html) {
        view.setTypeface(Typeface.createFromAsset(currentActivity.getAssets(), "fonts/times_new_roman.ttf"));
        view.setLineSpacing(30.0F, 0.9F);
        view.setTextColor(currentActivity.getResources().getColor(R.color.colorTextLight));
        view.setText(Html.fromHtml(html, new HtmlImageGetter(view), null));
    }

    /**
     * Moves the book of the current category to the end of the comma-separated reviewed list, so
     * each id appears once, ordered by last review; for example a,b,c with b gives a,c,b. Nothing
     * is saved when no book id is mapped for the category's key.
     */
    public static void saveReviewedBook() {
        new ArrayList<>();
        String key = Category.getKey(LearnEnglishCategoriesActivity.currentCategoryId);
        String bookId;
        if (BookRegistry.bookIdsByKey.get(key) != null) {
            bookId = (String) BookRegistry.bookIdsByKey.get(key);
        } else {
            bookId = "";
        }
        if (bookId != null && !bookId.equals("")) {
            String.valueOf(new Timestamp(System.currentTimeMillis()).getTime());
            ArrayList list = new ArrayList<>();
            if (!AppSettings.reviewedBooks.trim().equals("")) {
                String reviewedBooks = AppSettings.reviewedBooks;
                if (reviewedBooks != null && reviewedBooks != "") {
                    list = new ArrayList<>(Arrays.asList(AppSettings.reviewedBooks.split(",")));
                }
            }
            if (list.contains(bookId)) {
                list.remove(bookId);
            }
            list.add(bookId);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = list.iterator();
            if (iterator.hasNext()) {
                while (true) {
                    builder.append((CharSequence) iterator.next());
                    if (!iterator.hasNext()) {
                        break;
                    }
                    builder.append((CharSequence) ",");
                }
            }
            // The joined list goes both to AppSettings.reviewedBooks and to RefReviewedBooks,
            // which onResume reads back.
            String joined = AppSettings.reviewedBooks = builder.toString();
            prefsEditor.putString("RefReviewedBooks", joined);
            prefsEditor.commit();
        }
    }

    /**
     * Fades the view to transparent over 100 ms, with TextChangeListener registered on the
     * animation and given the new text and colour.
     */
    public static void fadeOutAndSet(TextView view, String text, int color) {
        view.animate().setDuration(100).setListener(new TextChangeListener(view, text, color)).alpha(0.0F);
    }

    /**
     * The resend row is only ever shown here, never hidden again; the method needs the views
     * created by submitGameScore.
     */
    public static void showNewHighScore(String message, boolean showResend) {
        newHighScoreText.setText(message);
        if (showResend) {
            resendScoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new dialog on currentActivity and keeps it in the static alertDialog. Title and
     * message alignment come from parsing the left_right_dir string as an integer, so that
     * resource must hold a numeric Gravity value; any exception, from the parse or elsewhere, is
     * swallowed after the steps already done.
     */
    public static void showErrorDialog(String title, String message) {
        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(currentActivity, R.style.AlertDialogCustom).create();
        try {
            TextView view = new TextView(G.context);
            view.setText(title);
            view.setPadding(50, 50, 50, 50);
            view.setTextColor(currentActivity.getResources().getColor(R.color.colorTextLight));
            view.setGravity(Integer.parseInt(getLocalizedString(G.context, R.string.left_right_dir)));
            view.setTextSize(20.0F);
            alertDialog.setCustomTitle(view);
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getLocalizedString(G.context, R.string.btn_accept),
                    new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            // The message view of an AlertDialog exists only once the dialog is shown, so its
            // gravity and size are set after show.
            TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
            messageView.setGravity(Integer.parseInt(getLocalizedString(G.context, R.string.left_right_dir)));
            messageView.setTextSize(12.0F);
        } catch (Exception e) {}
    }

    /**
     * Uses a transparent background inset by 20 px and a 30% dim. Any dismissal, including the
     * close button, finishes the current screen, and the high-scores button starts
     * HighScoresActivity and finishes it as well.
     */
    public static void showTimesUpDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
        ColorDrawable drawable = new ColorDrawable(0);
        InsetDrawable insetDrawable = new InsetDrawable(drawable, 20);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
        View view = (ViewGroup) LayoutInflater.from(currentActivity).inflate(R.layout.dialog_times_up, null, false);
        dialog.setView(view);
        dialog.getWindow().setDimAmount(0.3F);
        ((ImageView) view.findViewById(R.id.img_goToHighScores)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                Intent intent = new Intent(G.context, HighScoresActivity.class);
                BaseActivity.currentActivity.startActivity(intent);
                BaseActivity.currentActivity.finish();
            }
        });
        View seeHighScoresLayout = (RelativeLayout) view.findViewById(R.id.relative_seeHighScores);
        if (gameType == Category.unrankedMode) {
            seeHighScoresLayout.setVisibility(View.GONE);
        }
        ((LinearLayout) view.findViewById(R.id.linear_closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.txt_newHighScore)).setText(message);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dismissed) {
                BaseActivity.currentActivity.finish();
            }
        });
    }

    /**
     * Speaks text after delay ms through SpeakTextRunnable, replacing the static handler on each
     * call.
     */
    public static void postDelayedTask(int delay, String text) {
        (handler = new Handler()).postDelayed(new SpeakTextRunnable(text), delay);
    }

    /**
     * Same as postDelayedTask with a fixed 800 ms delay.
     */
    public static void postDelayedDefault(String text) {
        (handler = new Handler()).postDelayed(new SpeakTextRunnable(text), 800L);
    }

    /**
     * Maps the game to a server id, shows the new-high-score dialog on the first submission only,
     * records the pending book and score, and posts book, game and score as strings.
     */
    public static void submitGameScore(String bookId, int game, int newScore) {
        // game is an enum ordinal shifted by one; 0 stands for null
        if (game == 0) {
            throw null;
        }
        int ordinal = game - 1;
        // Ordinal 0 gives id 1, 1 gives 2, 2 keeps 3, 3 returns without sending anything, and any
        // higher ordinal gives 0; so game 2 has ordinal 1 and posts game_id 2.
        int gameId = 3;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        return;
                    }
                    gameId = 0;
                }
            } else {
                gameId = 2;
            }
        } else {
            gameId = 1;
        }
        HashMap map = new HashMap<>();
        map.put("game_id", "" + gameId);
        map.put("book_id", "" + bookId);
        map.put("score", "" + newScore);
        map.put("task", "submitGameScore");
        // Later calls skip this block and rely on the static views it created, whose spinner is
        // shown again just below.
        if (!scoreDialogShown) {
            AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
            ColorDrawable drawable = new ColorDrawable(0);
            InsetDrawable insetDrawable = new InsetDrawable(drawable, 20);
            dialog.getWindow().setBackgroundDrawable(insetDrawable);
            View view = (ViewGroup) LayoutInflater.from(currentActivity).inflate(R.layout.dialog_new_high_score, null, false);
            dialog.setView(view);
            dialog.getWindow().setDimAmount(0.3F);
            ((ImageView) view.findViewById(R.id.img_goToHighScores)).setOnClickListener(new GoToHighScoresClickListener());
            ((ImageView) view.findViewById(R.id.img_resendScore)).setOnClickListener(new ResendScoreClickListener());
            resendScoreLayout = (RelativeLayout) view.findViewById(R.id.relative_resendScore);
            newHighScoreText = (TextView) view.findViewById(R.id.txt_newHighScore);
            (resendProgress = (ProgressBar) view.findViewById(R.id.progress_changeUserName)).setVisibility(View.VISIBLE);
            dialog.show();
            dialog.setOnDismissListener(new DialogDismissListener());
        }
        resendProgress.setVisibility(View.VISIBLE);
        pendingBookId = bookId;
        pendingScore = newScore;
        scoreDialogShown = true;
        // GameScoreCallback and GameScoreErrorCallback receive the same parameter map that is
        // posted.
        addRequest(new PostRequest(submitScoreUrl, new GameScoreCallback(map), new GameScoreErrorCallback(map), map));
    }

    /**
     * Every request runs with a single-attempt timeout policy of requestTimeoutMs ms.
     */
    public static void addRequest(com.android.volley.toolbox.StringRequest request) {
        // A new RequestQueue is created on every call, using a HurlStack whose socket factory
        // comes from SocketFactoryProvider for currentActivity.
        com.android.volley.RequestQueue queue = Volley.newRequestQueue(G.context, new com.android.volley.toolbox.HurlStack(null, SocketFactoryProvider.get(currentActivity)));
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Below API 23 permissions are granted at install, so only newer systems ask for the
     * microphone, with request code 2.
     */
    public final void requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23 && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 2);
        }
    }

    /**
     * Returns fa when the display name of the resources' current locale is persian or fa, ignoring
     * case, or equals one fixed native-script form exactly; every other locale gives en.
     */
    public final String getLanguageCode() {
        String displayName = getResources().getConfiguration().locale.getDisplayName();
        if (!displayName.toLowerCase().equals("persian") && !displayName.equals("\u0641\u0627\u0631\u0633\u06cc")
                && !displayName.toLowerCase().equals("fa")) {
            return "en";
        }
        return "fa";
    }

    public void setOnline() {
        isOnline = true;
    }

    public void setOffline() {
        isOnline = false;
    }

    /**
     * After an unzip, strips .jpg from files in packageImages and each listed audio and video
     * extension, in lower and upper case, from files in listening. Each rename pass takes a fresh
     * listing, so a name shortened by an earlier pass is seen in its new form.
     */
    public void refreshDownloadedMedia() {
        renameFiles("/packageImages", ".jpg", listFileNames("/packageImages", ""));
        listFileNames("/listening", "");
        renameFiles("/listening", ".mp3", listFileNames("/listening", ""));
        renameFiles("/listening", ".MP3", listFileNames("/listening", ""));
        renameFiles("/listening", ".mp4", listFileNames("/listening", ""));
        renameFiles("/listening", ".MP4", listFileNames("/listening", ""));
        renameFiles("/listening", ".mpeg4", listFileNames("/listening", ""));
        renameFiles("/listening", ".MPEG4", listFileNames("/listening", ""));
        renameFiles("/listening", ".mpeg", listFileNames("/listening", ""));
        renameFiles("/listening", ".MPEG", listFileNames("/listening", ""));
        renameFiles("/listening", ".mov", listFileNames("/listening", ""));
        renameFiles("/listening", ".MOV", listFileNames("/listening", ""));
        renameFiles("/listening", ".mkv", listFileNames("/listening", ""));
        renameFiles("/listening", ".MKV", listFileNames("/listening", ""));
    }

    /**
     * Applies the language and persists it under RefApplicationLanguage so the next onResume keeps
     * it. The current screen is not recreated, unlike in changeLanguage.
     */
    public final void setAppLanguage(String language) {
        appLocale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // LocaleManager exists from API 33, so older systems set the locale on the configuration
        // instead; in both branches updateConfiguration then applies the configuration to these
        // resources.
        if (Build.VERSION.SDK_INT >= 33) {
            getSystemService(LocaleManager.class).setApplicationLocales(android.os.LocaleList.forLanguageTags(language));
        } else {
            configuration.setLocale(appLocale);
        }
        resources.updateConfiguration(configuration, displayMetrics);
        AppSettings.language = language;
        prefsEditor.putString("RefApplicationLanguage", language);
        prefsEditor.commit();
    }

    /**
     * Shown by checkSpeechRecognition when no recognition service exists. Built like
     * showErrorDialog, with a custom title view and accept and cancel buttons, the cancel button
     * using DialogDismissListener.
     */
    public void showDownloadAppDialog() {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this,
                R.style.AlertDialogCustom).create();
        String accept = getLocalizedString(this, R.string.btn_accept);
        String cancel = getLocalizedString(this, R.string.btn_cancel);
        String title = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_title);
        String message = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_desc);
        TextView view = new TextView(this);
        view.setText(title);
        view.setPadding(50, 50, 50, 50);
        view.setTextColor(getResources().getColor(R.color.colorTextLight));
        view.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        view.setTextSize(20.0F);
        dialog.setCustomTitle(view);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, accept, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface clicked, int which) {
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogDismissListener());
        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        messageView.setTextSize(12.0F);
    }

    /**
     * Wraps the incoming context with ViewPump before the base is attached, so view inflation in
     * this activity passes through ViewPump's interceptors.
     */
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Without storage permission, shows a toast and relies on the permission result to call this
     * method again. With it, creates leitnerDirectory if needed, records it in downloadDir and
     * starts DownloadTask on downloadUrl.
     */
    public final void downloadImages() {
        if (checkStoragePermission(this)) {
            if (!(downloadDir = new File(leitnerDirectory)).isDirectory()) {
                downloadDir.mkdirs();
            }
            new DownloadTask().execute(downloadUrl);
        } else {
            Toast.makeText(this, getLocalizedString(this, R.string.toast_grant_storage_permission), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Starts from both flags false and both icons grey, then unlocks by stored word count: 4 or
     * more enables the test, 1 or more enables the Leitner box. For example 2 words enable only
     * Leitner, and 0 keeps both locked. Needs the views bound by setContentView.
     */
    public final void updateLeitnerCounts() {
        canGoToLeitner = canTakeTest = Boolean.FALSE;
        testGif.setGrayScale(true);
        leitnerGif.setGrayScale(true);
        leitnerCountText.setText("" + WordRepository.counter.get().count());
        if (WordRepository.counter.get().count() >= 4L) {
            testGif.setGrayScale(false);
            canTakeTest = Boolean.TRUE;
        }
        if (WordRepository.counter.get().count() >= 1L) {
            leitnerGif.setGrayScale(false);
            canGoToLeitner = Boolean.TRUE;
        }
        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    /**
     * Returns the asset manager of this activity's own resources, which setStyledText uses to load
     * its font.
     */
    @Override
    public final AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * When doubleBackToExit is set, two presses within 3000 ms are needed to finish. The first press
     * only shows the toast and records the time.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExit) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastBackPressTime < 3000L) {
                exitConfirmed = true;
            } else {
                exitConfirmed = false;
            }
            if (!exitConfirmed) {
                lastBackPressTime = currentTimeMillis;
                exitToast.show();
                // This true is overwritten by the time check on the next press, so only the 3000
                // ms window decides whether the screen finishes.
                exitConfirmed = true;
            } else {
                exitToast.cancel();
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs for every screen and resets shared static state each time: the speech player, the
     * download folder, the process-wide crash handler, preferences and login token, and
     * hasLeitnerWords. Static helpers that touch prefsEditor or leitnerDirectory need at least one
     * screen to have passed through here.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        speechEngine = new TextToSpeechPlayer(this);
        String message = getLocalizedString(this, R.string.toast_press_again_to_quit);
        exitToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // The app-specific external files directory, shared by every screen as the root for
        // downloads, images and listening files.
        leitnerDirectory = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/.leitnerDls";
        // Replaces the default handler for all threads on each screen creation, capturing this
        // activity for the restart. It writes a crash report with the exception message, stack
        // frames and device and firmware fields, sets RefAppCrashed, starts ChoseLanguageActivity
        // in a new task and kills the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable e) {
                // Stack frames come from the cause when there is one, while the first line of the
                // report keeps the outer exception's message.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                StackTraceElement[] stackTrace = cause.getStackTrace();
                String report = e.getLocalizedMessage() + "\n";
                int length = stackTrace.length;
                for (int i = 0; i < length; i++) {
                    report = report + stackTrace[i] + "\n";
                }
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                String brand = Build.BRAND;
                String device = Build.DEVICE;
                String model = Build.MODEL;
                String id = Build.ID;
                String product = Build.PRODUCT;
                String sdk = Build.VERSION.SDK;
                String release = Build.VERSION.RELEASE;
                String incremental = Build.VERSION.INCREMENTAL;
                BaseActivity.prefsEditor.putString("RefCrashReport",
                        "************ CAUSE OF ERROR ************\n\n" + report
                        + "\n************ DEVICE INFORMATION ***********\nBrand: " + brand + "\nDevice: " + device
                        + "\nModel: " + model + "\nId: " + id + "\nProduct: " + product
                        + "\n\n************ FIRMWARE ************\nSDK: " + sdk + "\nRelease: " + release + "\nIncremental: "
                        + incremental + "\n");
                BaseActivity.prefsEditor.putBoolean("RefAppCrashed", true);
                // commit writes synchronously, which matters because the process is killed right
                // after.
                BaseActivity.prefsEditor.commit();
                Intent intent = new Intent(BaseActivity.this.getApplicationContext(), ChoseLanguageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseActivity.this.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
        isAppInitialized = true;
        // prefsEditor and preferences are static, and static helpers use them without checking, so they
        // are null until some screen has been created.
        prefsEditor = (preferences = PreferenceManager.getDefaultSharedPreferences(this)).edit();
        // An empty string when no token has been stored.
        loginToken = preferences.getString("RefLoginToken", "");
        systemLanguage = getLanguageCode();
        RealmQuery query = io.realm.Realm.getDefaultInstance().where(Word.class);
        query.greaterThan("leitnerLevel", -1);
        hasLeitnerWords = query.count() > 0L;
    }

    /**
     * Only id 0, requested through showDialog by DownloadTask.onPreExecute, builds a dialog: a
     * horizontal, cancelable progress dialog from 0 to 100 stored in downloadDialog. Other ids
     * give null.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        if (id != 0) {
            return null;
        }
        (downloadDialog = new ProgressDialog(this))
                .setMessage(getLocalizedString(this, R.string.dialog_downloading_in_progress_desc));
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        if (showDownloadProgress) {
            downloadDialog.setProgress(0);
            downloadDialog.show();
        }
        return downloadDialog;
    }

    /**
     * handler and speechEngine are static, so destroying any screen acts on the most recent
     * handler and player, which may have been created by another screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacks(null);
        }
        TextToSpeechPlayer helper = speechEngine;
        if (helper != null) {
            helper.player.stop();
        }
    }

    /**
     * Undoes the registration made in onResume, so each register and unregister pair stays within
     * one resume cycle and isOnline stops updating while paused.
     */
    @Override
    public void onPause() {
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage grant (request code 1) resumes downloadImages.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0
                && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            downloadImages();
        }
    }

    /**
     * Reloads every user setting from preferences on each resume, so changes made on another
     * screen apply here. Then makes this the currentActivity, applies the font scale, hides the
     * buy item when no packages are loaded, may relaunch in the chosen language, and registers the
     * network receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Missing keys fall back to the defaults given; speed and font size are stored as strings
        // and parsed, so a non-numeric stored value throws here.
        AppSettings.pronunciationLanguage = preferences.getString("RefPronunciationLanguage", "US");
        Float.parseFloat(preferences.getString("RefAppVersion", String.valueOf(1.06F)));
        AppSettings.automaticPronunciation = preferences.getBoolean("RefAutomaticPronunciation", true);
        AppSettings.pronunciationSpeed = Float.parseFloat(preferences.getString("RefPronunciationSpeed", "0.7f"));
        AppSettings.showPersianMeaning = preferences.getBoolean("RefShowPersianMeaning", true);
        AppSettings.showEnglishMeaning = preferences.getBoolean("RefShowEnglishMeaning", true);
        AppSettings.showImage = preferences.getBoolean("RefShowImage", true);
        AppSettings.showExample = preferences.getBoolean("RefShowExample", true);
        AppSettings.fontSize = Integer.parseInt(preferences.getString("RefApplicationFontSize", "10"));
        AppSettings.fontHasChanged = preferences.getBoolean("RefApplicationFontHasChanged", false);
        preferences.getBoolean("RefAgreedToLicence", false);
        AppSettings.goToLeitner = preferences.getBoolean("RefGoToLeitner", false);
        AppSettings.mixAndMatchPillsCount = preferences.getInt("RefMixAndMatchPillsCount", 8);
        AppSettings.useChoicesAsLeitnerChoice = preferences.getInt("RefUseChoicesAsLeitnerChoice", 0);
        // The stored int is used as an index into AppSettings.leitnerChoices, so it must lie
        // within that list.
        AppSettings.leitnerChoice = AppSettings.leitnerChoices.get(AppSettings.useChoicesAsLeitnerChoice);
        AppSettings.wordLastUpdateDate = preferences.getString("RefWordLastUpdateDate", "2024-02-29 15:53:27");
        AppSettings.newlyPublishedBookCategoriesUpdateDate = preferences.getString(
                "RefNewlyPublishedBookCategoriesUpdateDate", "2024-02-29 15:53:27");
        AppSettings.language = preferences.getString("RefApplicationLanguage", "en");
        // Parses the array written by saveLearnedCategoryMap, merging every key of every object
        // into one map. Any exception, such as bad JSON or a non-string value, leaves map null,
        // which the check below turns into an empty map.
        HashMap map = null;
        try {
            String string = preferences.getString("RefLearnEnglishCategoryIdIsLearnedMap", null);
            HashMap parsed = new HashMap<>();
            JSONArray array = new JSONArray(string);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    parsed.put(key, (String) jsonObject.get(key));
                }
            }
            map = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppSettings.learnedCategoryMap = map;
        AppSettings.userShebaNumber = preferences.getString("RefUserShebaNumber", "");
        AppSettings.shebaOwnerName = preferences.getString("RefShebaOwnerName", "");
        AppSettings.lastBackupDate = preferences.getLong("RefLastBackUpDataDate", 0L);
        if (AppSettings.learnedCategoryMap == null) {
            AppSettings.learnedCategoryMap = new HashMap<>();
        }
        AppSettings.reviewedBooks = preferences.getString("RefReviewedBooks", "");
        // Set only here and not cleared on pause, so a paused screen stays the target of the
        // static helpers until another screen resumes.
        currentActivity = this;
        if (AppSettings.fontHasChanged) {
            // fontSize 10 gives (10 / 10 + 0.6) = 1.6, rounded to one decimal by the multiply,
            // round and divide; fontSize 8 gives 1.4.
            float fontScale = Math.round((AppSettings.fontSize / 10.0F + 0.6F) * 10.0F) / 10.0F;
            applyFontScale(getResources().getConfiguration(), fontScale);
        }
        // Needs buyPackagesLayout from setContentView, so every screen must set its content before
        // its first resume.
        if (PackageItem.allPackages.size() == 0) {
            buyPackagesLayout.setVisibility(View.GONE);
        }
        // Language and splash screens keep the system language. Other screens relaunch themselves
        // without animation in the chosen language and finish the current activity.
        if (!(this instanceof ChoseLanguageActivity) && !(this instanceof SplashScreenActivity)) {
            String language = AppSettings.language;
            if (!language.equals(systemLanguage)) {
                appLocale = new Locale(language);
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= 33) {
                    getSystemService(LocaleManager.class).setApplicationLocales(android.os.LocaleList.forLanguageTags(language));
                } else {
                    configuration.setLocale(appLocale);
                }
                resources.updateConfiguration(configuration, displayMetrics);
                // Reusing getIntent keeps the screen's extras in the relaunch, unlike
                // changeLanguage, which builds a bare intent for the class.
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                prefsEditor.putString("RefApplicationLanguage", language);
                prefsEditor.commit();
                AppSettings.language = language;
                // Updated on this finishing instance; the relaunched one sets its own value in
                // onCreate.
                systemLanguage = language;
                finish();
            }
        }
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Closes the drawer and stops speech when the screen leaves view; drawerLayout must have been
     * bound by setContentView.
     */
    @Override
    public final void onStop() {
        super.onStop();
        drawerLayout.closeDrawers();
        TextToSpeechPlayer helper = speechEngine;
        if (helper != null) {
            helper.player.stop();
        }
    }

    /**
     * Every screen's layout goes through here. The shared activity_base tree is inflated, its
     * drawer and navigation items get listeners and visibility, setupExtraViews runs, and only
     * then is the screen layout inflated into activity_content and the whole tree installed.
     * Because the static layouts and progress bars are assigned here, the newest screen's views
     * replace older ones.
     */
    @Override
    public final void setContentView(int layoutResId) {
        View view = (CoordinatorLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        (loadingDialog = new ProgressDialog(this)).setMessage("Please Wait ...");
        loadingDialog.setCanceledOnTouchOutside(false);
        contentFrame = (FrameLayout) view.findViewById(R.id.activity_content);
        // A prebuilt dialog placed in the static slot; showErrorDialog later replaces it with one
        // built on currentActivity.
        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        menuLayout = (LinearLayout) view.findViewById(R.id.linear_menu);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerLayout);
        toolbarLayout = (LinearLayout) view.findViewById(R.id.linear_toolbar);
        bottomNavigationLayout = (LinearLayout) view.findViewById(R.id.linear_bottom_navigation);
        menuLayout.setOnClickListener(new MenuClickListener(this, this));
        searchWordInput = (AutoCompleteTextView) view.findViewById(R.id.autoComplete_searchWord);
        searchAdapter = new WordAutoCompleteAdapter(this);
        searchWordInput.setAdapter(searchAdapter);
        searchWordInput.setOnItemClickListener(new WordSuggestionClickListener(this));
        ((LinearLayout) view.findViewById(R.id.linear_goToSettings)).setOnClickListener(new SettingsClickListener(this));
        (otherProductsLayout = (LinearLayout) view.findViewById(R.id.linear_goToOtherProducts)).setVisibility(View.GONE);
        otherProductsLayout.setOnClickListener(new OtherProductsClickListener(this));
        if (hideSharing || AppInfo.apps.size() == 0) {
            otherProductsLayout.setVisibility(View.GONE);
        }
        (closeLayout = (LinearLayout) view.findViewById(R.id.linear_closeButton))
                .setOnClickListener(new CloseClickListener(this));
        (statisticsLayout = (LinearLayout) view.findViewById(R.id.linear_goToStatistics))
                .setOnClickListener(new StatisticsClickListener(this));
        (buyPackagesLayout = (LinearLayout) view.findViewById(R.id.linear_buyPackages))
                .setOnClickListener(new BuyPackagesClickListener(this));
        backupProgress = (ProgressBar) view.findViewById(R.id.progress_backupLeitner);
        (backupLayout = (LinearLayout) view.findViewById(R.id.linear_backUpLeitner))
                .setOnClickListener(new BackupClickListener(this));
        if (!hasLeitnerWords) {
            backupLayout.setVisibility(View.GONE);
        }
        getBackupProgress = (ProgressBar) view.findViewById(R.id.progress_getLeitnerBackup);
        (getBackupLayout = (LinearLayout) view.findViewById(R.id.linear_getLeitnerBackUp))
                .setOnClickListener(new DownloadBackupClickListener(this));
        logoutProgress = (ProgressBar) view.findViewById(R.id.progress_logOut);
        (logoutLayout = (LinearLayout) view.findViewById(R.id.linear_logout))
                .setOnClickListener(new LogoutBackupClickListener(this));
        ((LinearLayout) view.findViewById(R.id.linear_resetTour))
                .setOnClickListener(new ResetTourClickListener(this, this));
        ((LinearLayout) view.findViewById(R.id.linear_contactUs)).setOnClickListener(new ContactUsClickListener(this));
        shareAppLayout = (LinearLayout) view.findViewById(R.id.linear_shareApp);
        if (hideSharing || AppInfo.apps.size() == 0) {
            shareAppLayout.setVisibility(View.GONE);
        }
        shareAppLayout.setOnClickListener(new ShareAppClickListener());
        updateAppLayout = (LinearLayout) view.findViewById(R.id.linear_updateApp);
        if (!isUpdateAvailable) {
            updateAppLayout.setVisibility(View.GONE);
        }
        updateAppLayout.setOnClickListener(new UpdatePageClickListener(this));
        profileLayout = (LinearLayout) view.findViewById(R.id.linear_profile);
        // Profile is hidden only when an entry for the current app is found with hasEarnMoneyMode
        // 0; when no entry is found it stays visible.
        if (AppInfo.findCurrentApp() != null && AppInfo.findCurrentApp().hasEarnMoneyMode == 0) {
            profileLayout.setVisibility(View.GONE);
        }
        profileLayout.setOnClickListener(new ProfileClickListener(this));
        TextView downloadWordImagesText = (TextView) view.findViewById(R.id.txt_downloadWordImages);
        LinearLayout downloadWordImagesLayout = (LinearLayout) view.findViewById(R.id.linear_downloadWordImages);
        leitnerCountText = (TextView) view.findViewById(R.id.txt_leitnerCount);
        testGif = (GlideGifView) view.findViewById(R.id.gif_goToTestActivity);
        leitnerGif = (GlideGifView) view.findViewById(R.id.gif_leitnerGoToLeitner);
        ((LinearLayout) view.findViewById(R.id.linear_goToGamesActivity)).setOnClickListener(new GamesClickListener(this));
        ((LinearLayout) view.findViewById(R.id.linear_goToLeitner)).setOnClickListener(new LeitnerBooksClickListener(this));
        ((LinearLayout) view.findViewById(R.id.linear_goToTestActivity))
                .setOnClickListener(new LeitnerTestClickListener(this));
        // Subclass hook, called after the shared views are bound but before the screen layout is
        // inflated, so it cannot find views from that layout.
        setupExtraViews();
        getLayoutInflater().inflate(layoutResId, contentFrame, true);
        super.setContentView(view);
    }

    public void sendTaskRequest(String name, String url) {
        // Success goes to GetBackupListener and failure to ErrorListener, which re-enables the
        // backup and logout items.
        addRequest(new PostRequest(url, new GetBackupListener(this), new ErrorListener(this)));
    }

    /**
     * Refreshes the display metrics from the default display, sets scaledDensity to fontScale
     * times density so sp sizes scale, and pushes the configuration into the base context's
     * resources.
     */
    public final void applyFontScale(Configuration configuration, float fontScale) {
        configuration.fontScale = fontScale;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Serialises every Leitner word, meaning leitnerLevel above -1, into an object with keys a for
     * id, b for level, c for added date and d for review date, and posts the array together with
     * the stored learned-category JSON. A JSONException stops the loop, but the words collected so
     * far are still sent.
     */
    public final void backupUserWords() {
        HashMap map = new HashMap<>();
        JSONArray array = new JSONArray();
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RealmQuery query = realm.where(Word.class);
        query.greaterThan("leitnerLevel", -1);
        RealmResults results = query.findAll();
        realm.close();
        try {
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                Word word = (Word) iterator.next();
                JSONObject object = new JSONObject();
                object.put("a", "" + word.getId());
                object.put("b", "" + word.getLeitnerLevel());
                object.put("c", "" + word.getAddedDate());
                object.put("d", "" + word.getReviewDate());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("realmWordList", array.toString());
        map.put("learnEnglishCategorySave", preferences.getString("RefLearnEnglishCategoryIdIsLearnedMap", ""));
        map.put("task", "backupUserWords");
        addRequest(new PostRequest(backupUserWordsUrl, new GameScoreCallback(map), new GameScoreErrorCallback(map), map));
    }

    /**
     * Does nothing when the language already equals AppSettings.language. Otherwise applies the
     * locale as setAppLanguage does, starts a new instance of this class without extras, saves the
     * choice and finishes this one.
     */
    public final void changeLanguage(String language) {
        if (!language.equals(AppSettings.language)) {
            appLocale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= 33) {
                getSystemService(LocaleManager.class).setApplicationLocales(android.os.LocaleList.forLanguageTags(language));
            } else {
                configuration.setLocale(appLocale);
            }
            resources.updateConfiguration(configuration, displayMetrics);
            Intent intent = new Intent(this, getClass());
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
            AppSettings.language = language;
            prefsEditor.putString("RefApplicationLanguage", language);
            prefsEditor.commit();
            finish();
        }
    }

    /**
     * Records whether a speech recognition service exists and offers the download dialog when none
     * does.
     */
    public final void checkSpeechRecognition() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            isSpeechRecognitionAvailable = false;
            showDownloadAppDialog();
            return;
        }
        isSpeechRecognitionAvailable = true;
    }

    public void setupExtraViews() {}

    public final class WordPopupBridge {
        /**
         * Resets selectedWordId to 0, lowercases the text and removes digits and the marks : ; . ?
         * !. Lookup is case-sensitive: the word itself, then for an ies ending the y form,
         * otherwise the first suffix-stripped stem found. For example Cities. becomes cities and
         * then city. A positive id opens WordCardBottomSheet; otherwise, or on any exception, a
         * no-match toast shows.
         */
        @JavascriptInterface
        public void showWordPopUp(String text) {
            WordRepository.selectedWordId = 0;
            String word = text.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
            try {
                RealmQuery query = realm.where(Word.class);
                query.equalTo("word", word, Case.SENSITIVE);
                Word match = (Word) query.findFirst();
                if (match != null) {
                    WordRepository.selectedWordId = match.getId();
                } else if (!word.endsWith("ies")) {
                    // Try again with a common suffix stripped off
                    int i = 0;
                    while (true) {
                        String[] suffixes = BaseActivity.wordSuffixes;
                        if (i >= suffixes.length) {
                            break;
                        }
                        if (word.endsWith(suffixes[i])) {
                            String stem = word.substring(0, word.length() - BaseActivity.wordSuffixes[i].length());
                            RealmQuery stemQuery = realm.where(Word.class);
                            stemQuery.equalTo("word", stem, Case.SENSITIVE);
                            Word stemMatch = (Word) stemQuery.findFirst();
                            if (stemMatch != null) {
                                WordRepository.selectedWordId = stemMatch.getId();
                                break;
                            }
                        }
                        i++;
                    }
                } else {
                    // For ies endings the suffix loop is not tried; if the y form is not stored,
                    // findFirst returns null, getId throws and the catch shows the no-match toast.
                    String stem = word.substring(0, word.length() - 3) + "y";
                    RealmQuery stemQuery = realm.where(Word.class);
                    stemQuery.equalTo("word", stem, Case.SENSITIVE);
                    WordRepository.selectedWordId = ((Word) stemQuery.findFirst()).getId();
                }
                if (WordRepository.selectedWordId > 0) {
                    new WordCardBottomSheet().show(BaseActivity.this.getSupportFragmentManager(), "addToCartBottomSheet");
                } else {
                    Context context = G.context;
                    Toast.makeText(context,
                            BaseActivity.getLocalizedString(context, R.string.toast_no_word_matches_selection),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Context context = G.context;
                Toast.makeText(context,
                        BaseActivity.getLocalizedString(context, R.string.toast_no_word_matches_selection),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the image archive to leitnerDirectory/images.zip, then unpacks it into downloadDir
     * and normalises file names.
     */
    public final class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * With requestMethod 2 the request becomes a JSON POST carrying loginToken. The body is
         * streamed in 1024-byte chunks into images.zip, with percent progress published after each
         * chunk. Any failure is logged and null returned, so onPostExecute still runs.
         */
        @Override
        public final String doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                if (BaseActivity.requestMethod == 2) {
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", BaseActivity.loginToken);
                    JSONObject object = new JSONObject();
                    for (Map.Entry entry : (Set<Map.Entry>) BaseActivity.requestParams.entrySet()) {
                        object.put((String) entry.getKey(), entry.getValue());
                    }
                    OutputStream outputStream = connection.getOutputStream();
                    // The body is written and closed before connect, so the response is read only
                    // after the whole JSON payload has been sent.
                    outputStream.write(object.toString().getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();
                }
                connection.connect();
                int contentLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                // Always overwrites leitnerDirectory/images.zip; downloadImages created that
                // folder before starting the task.
                OutputStream output = new FileOutputStream(BaseActivity.leitnerDirectory + "/images.zip");
                byte[] buffer = new byte[1024];
                long total = 0L;
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += (long) read;
                    // Integer division of total times 100 by the content length: 512 of 2048 bytes
                    // gives 25.
                    publishProgress("" + (int) (100L * total / contentLength));
                    output.write(buffer, 0, read);
                }
                output.flush();
                output.close();
                input.close();
                return null;
            } catch (Exception e) {
                e.getMessage();
                Log.e("Error: ", "error");
            }
            return null;
        }

        /**
         * Closes the progress dialog, unzips into downloadDir only when leitnerDirectory is
         * writable, deletes the archive only after the unzip returns without an IOException, and
         * then runs refreshDownloadedMedia in every case.
         */
        @Override
        public final void onPostExecute(String result) {
            try {
                if (BaseActivity.showDownloadProgress) {
                    BaseActivity.this.downloadDialog.setProgress(0);
                    BaseActivity.this.downloadDialog.dismiss();
                }
            } catch (Exception e) {}
            String zipPath = BaseActivity.leitnerDirectory + "/images.zip";
            if (new File(BaseActivity.leitnerDirectory).canWrite()) {
                try {
                    ZipUtils.unzip(zipPath, BaseActivity.this.downloadDir.getPath());
                    new File(zipPath).delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BaseActivity.this.refreshDownloadedMedia();
        }

        /**
         * showDialog(0) makes the activity build downloadDialog through onCreateDialog before any
         * progress arrives.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            if (BaseActivity.showDownloadProgress) {
                BaseActivity.this.showDialog(0);
            }
        }

        /**
         * progress[0] is the percent string published by doInBackground, parsed back into an int
         * for the bar.
         */
        @Override
        public final void onProgressUpdate(String... progress) {
            if (BaseActivity.showDownloadProgress) {
                BaseActivity.this.downloadDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }
    }
}
