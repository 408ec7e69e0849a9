/*
 * Sets up the process when Android creates the application, and holds static text helpers that the
 * rest of the app calls. attachBaseContext runs first: it installs secondary dex support when the
 * VM lacks it and caches a device id into deviceId. onCreate then installs font interception for
 * view inflation, records the launch time, and fills WordRepository.reviewTimes with day-offset
 * timestamps. It also makes an encrypted Realm database the default configuration and publishes
 * the context, package name and URLs through static fields that other classes read. The text
 * helpers share one pipeline: stripHtml decodes and removes tags, whitespace becomes "###"
 * markers, a character filter runs, and the pieces are rejoined with single spaces.
 */
package com.selnodex.mehdi.leitner;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.Html;
import android.util.Log;

import model.WordsMigration;

import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;

import helpers.DeviceIdProvider;

import io.github.inflationx.viewpump.ViewPump;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.realm.RealmConfiguration;
import io.realm.Realm;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import multidex.MultiDexSupport;

public class G extends Application {
    /**
     * Exactly 24 digits and nothing else. DIGITS_PATTERN is anchored only at the start, so find()
     * on "12ab" succeeds on "12", while matches() needs the whole string to be digits.
     */
    public static final Pattern OBJECT_ID_PATTERN = Pattern.compile("^[0-9]{24}$");
    public static final Pattern DIGITS_PATTERN = Pattern.compile("^[0-9]+");

    /**
     * Both are set in onCreate from one Calendar reading taken at each process start, so they hold
     * the same instant.
     */
    public static long installTime;
    public static Date installDate;

    public static Context appContext;
    public static String apiUrl;
    public static String websiteUrl;
    public static Context context;
    public static String baseUrl;
    public static String urlStart;
    public static String deviceId;
    public static String appPackageName;

    /**
     * Only the year-month-day part is parsed, at midnight in the default time zone.
     * DateFormat.parse(String) stops after the day and ignores any trailing time text.
     */
    public static long dateToMillis(String date)
    {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        format = new SimpleDateFormat("yyyy-MM-dd");
        Date temp = null;
        try {
            temp = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return temp.getTime();
    }

    public static String formatNumber(int number)
    {
        // The "%,d" format groups thousands with the default locale's separator, so 1234567
        // becomes "1,234,567" in an English locale.
        return String.format("%,d", number);
    }

    public static String toSearchText(String text)
    {
        String result = "";

        text = stripHtml(text, false);
        // Each single space becomes its own "###" marker, so consecutive spaces survive as the
        // same number of spaces after the split. Tabs and newlines are caught by the next line
        // instead.
        text = text.trim().replaceAll(" ", "###");
        text = text.trim().replaceAll("\\s+", "###");
        text = text.trim().replaceAll("’", "'");
        // The filter keeps Latin letters, digits, the Arabic block, ?!.:,' and '#', so the markers
        // survive it. For example "What’s up?" comes out as "What's up?".
        text = text.replaceAll("[^a-zA-Z0-9\\u0600-\\u06FF\\?!.:, '###]", "");
        String[] words = text.split("###");
        for(int i = 0; i < words.length; i++)
        {
            if(i != 0)
                result += " ";
            result += words[i];
        }

        return result;
    }

    public static String toCleanText(String text)
    {
        String result = "";

        text = stripHtml(text, false);
        // Any literal "&nbsp;" still present after stripHtml becomes a space, which the following
        // line turns into a marker.
        text = text.trim().replaceAll(" ", "###").replaceAll("&nbsp;", " ");
        text = text.trim().replaceAll("\\s+", "###");
        text = text.trim().replaceAll("’", "'");
        // A period is dropped unless a digit sits on both sides of it. For example "It’s 3.5 km."
        // becomes "It's 3.5 km".
        text = text.replaceAll("[^a-zA-Z0-9 .'###]|(?<!\\d)[.]|[.](?!\\d)", "");
        String[] words = text.split("###");
        for(int i = 0; i < words.length; i++)
        {
            if(i != 0)
                result += " ";
            result += words[i];
        }

        return result;
    }

    /**
     * Uses the same filter as toCleanText, but wraps each word in a span. For example "Good day."
     * becomes "<span>Good</span> <span>day</span>".
     */
    public static String toSpanWords(String text)
    {
        String result = "";

        text = stripHtml(text, false);
        text = text.trim().replaceAll(" ", "###");
        text = text.trim().replaceAll("\\s+", "###");
        text = text.trim().replaceAll("’", "'");
        text = text.replaceAll("[^a-zA-Z0-9 .'### ]|(?<!\\d)[.]|[.](?!\\d)", "");
        String[] words = text.split("###");
        for(int i = 0; i < words.length; i++)
        {
            if(i != 0)
                result += " ";

            result += "<span>" + words[i] + "</span>";
        }

        return result;
    }

    public static String stripHtml(String html, boolean isPersian)
    {
        String oneChar = isPersian ? "۱." : "1.";
        String twoChar = isPersian ? "۲." : "2.";

        // Decoding twice turns double-escaped entities such as "&amp;lt;" into real characters
        // before tags are stripped.
        html = Html.fromHtml(html).toString();
        html = Html.fromHtml(html).toString();
        // Removes any tag that the decoding steps turned from escaped text into real angle
        // brackets.
        String temp = String.valueOf(html).replaceAll("\\<[^>]*>","");
        // Non-breaking spaces produced by decoding become plain spaces, so trim() and the later
        // space handling treat them like ordinary spaces.
        temp = temp.replaceAll("\u00A0", " ");
        temp = temp.trim();
        int oneIndex = temp.indexOf(oneChar);
        int twoIndex = temp.indexOf(twoChar);
        // Skips the two-character marker; with no "1." found, the first item starts the text.
        oneIndex = oneIndex < 0 ? 0 : oneIndex + 2;
        // Keeps only the first numbered item when a "2." follows the start position. For example
        // "1. apple 2. pear" gives oneIndex 2 and twoIndex 9, so the result is "apple". Without a
        // later "2." the whole text is returned. With no "1." but a "2." further in, the text
        // before "2." is returned.
        if(twoIndex > oneIndex)
            temp = temp.substring(oneIndex, twoIndex).trim();
        return temp;
    }

    /**
     * These aliases delegate unchanged to the helpers in this class. removeTags applies only the
     * tag regex, without the entity decoding or the numbering cut.
     */
    public static String cleanSentence(String html, boolean isPersian) { return stripHtml(html, isPersian); }
    public static boolean isPersian(String text) { return containsPersian(text); }
    public static String normalizeAnswer(String text) { return toSearchText(text); }
    public static String normalizeText(String text) { return toCleanText(text); }
    public static String normalizeSentence(String text) { return toSpanWords(text); }
    public static String cleanMeaning(String text) { return stripNumbering(text); }
    public static String removeTags(String html) { return html.replaceAll("\\<[^>]*>", ""); }

    /**
     * Returns the text between the first and the last marker: "%%" when the language is "fa", "^^"
     * otherwise. The literal string "null" gives an empty result.
     */
    public static String extractMarked(String text, String currentLanguage)
    {
        String result = text;
        if(text.equals("null"))
            return "";

        int startIndex = 0;
        int endIndex = 0;

        if(currentLanguage.equals("fa") && currentLanguage.length() > 0)
        {
            startIndex = text.indexOf("%%") + 1;
            endIndex = text.lastIndexOf("%%");
        }
        else {
            startIndex = text.indexOf("^^") + 1;
            endIndex = text.lastIndexOf("^^");
        }

        // For "x^^hello^^", startIndex is 2 and endIndex is 8, so substring(3, 8) gives "hello".
        // With no marker, endIndex is -1 and the text is returned whole. With a single marker, the
        // end comes before the start, the substring throws, and the catch also returns the text
        // whole.
        if(startIndex >= 0 && endIndex > 0) {
            try {
                result = result.substring(startIndex + 1, endIndex);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String stripNumbering(String str)
    {
        if(str == null) return null;

        // Removes "N." numbering with the spaces after it, and "(N)" groups. For example "1. run
        // 2. go (3)" becomes "run go ".
        String result = str.replaceAll("\\b[0-9۰-۹]+\\.\\s*|\\(\\s*[0-9۰-۹]+\\s*\\)", "");
        return result;
    }

    public static String toPersianDigits(String text)
    {
        // Each ASCII digit is replaced by its Persian form in turn, so "105" becomes "۱۰۵"; all
        // other characters stay as they are.
        return text.replaceAll("0", "۰")
                .replaceAll("1", "۱")
                .replaceAll("2", "۲")
                .replaceAll("3", "۳")
                .replaceAll("4", "۴")
                .replaceAll("5", "۵")
                .replaceAll("6", "۶")
                .replaceAll("7", "۷")
                .replaceAll("8", "۸")
                .replaceAll("9", "۹");
    }

    public static String reverse(String input)
    {
        String result = "";
        for(int i = 0; i < input.length(); i++)
        {
            result += input.charAt(input.length() - i - 1);
        }

        return result;
    }

    /**
     * Eleven digits starting with "09".
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^0{1}9{1}[0-9]{9}$");

    public static boolean  containsPersian (String text) {
        // One match anywhere is enough, so mixed Latin and Persian text counts as Persian. The
        // pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[\u0600-\u06ff\ufb8a\u067e\u0686\u06af"+'\u200C'+'\u200F'+"]");// Arabic block, zhe, pe, che, gaf, ZWNJ, RLM
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    /**
     * Android calls this before onCreate. When the VM lacks multidex support it loads the extra
     * dex files from the APK path and the data directory. If ApplicationInfo cannot be read, as on
     * a test context, loading is skipped. Any other failure is rethrown and stops the application
     * from starting.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Log.i("MultiDex", "Installing application");
        if (MultiDexSupport.vmHasSupport) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                } else {
                    MultiDexSupport.install(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
                    Log.i("MultiDex", "install done");
                }
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
        }

        // Device id is computed once and cached under the provider's lock
        String cachedId = DeviceIdProvider.cachedId;
        String id;
        // An empty id counts as not cached. The id is read again inside the lock, so two threads
        // that both miss the fast path do not both call load.
        if (cachedId != null && !cachedId.isEmpty()) {
            id = DeviceIdProvider.cachedId;
        } else {
            synchronized (DeviceIdProvider.lock) {
                String lockedId = DeviceIdProvider.cachedId;
                if (lockedId != null && !lockedId.isEmpty()) {
                    id = DeviceIdProvider.cachedId;
                } else {
                    id = DeviceIdProvider.load(base);
                    DeviceIdProvider.cachedId = id;
                }
            }
        }
        deviceId = id;
    }

    /**
     * ViewPump is set up here, before any activity inflates views, so every inflated TextView gets
     * the default font unless its layout names another through fontPath.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        appPackageName = getApplicationContext().getPackageName();

        ViewPump.Builder builder = ViewPump.builder();
        CalligraphyInterceptor interceptor = new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iran_sans_web.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        builder.addInterceptor(interceptor);
        ViewPump.init(builder.build());

        Calendar cal = Calendar.getInstance();
        installTime = cal.getTime().getTime();
        installDate = cal.getTime();

        // Timestamps offset from the start date by each day count
        for(int i = 0; i < 9; i++)
        {
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.setTime(installDate);
            dayCalendar.add(Calendar.DATE, WordRepository.dayOffsets[i]);
            WordRepository.reviewTimes.add(Long.valueOf(dayCalendar.getTime().getTime()));
        }

        // Realm.init must run before a RealmConfiguration.Builder is created, or building the
        // configuration fails.
        synchronized (Realm.class) {
            Realm.init(this);
        }

        // Encryption key for the database, must be 64 bytes
        byte[] key = getResources().getString(R.string.our_moto).getBytes();

        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        configBuilder.name("ELingoPlusRealm3");
        // When an existing database file has an older schema version, opening it runs
        // WordsMigration to bring it up to version 1.
        configBuilder.schemaVersion(1L);
        configBuilder.encryptionKey(key);
        configBuilder.migration(new WordsMigration());
        // The database is opened from a bundled asset file.
        configBuilder.assetFile("db/ELingoPlusRealm3.realm");
        RealmConfiguration config = configBuilder.build();

        // Later Realm.getDefaultInstance() calls open the database with this configuration.
        Realm.setDefaultConfiguration(config);

        appContext = getApplicationContext();
        // These system properties are read with fallbacks, so the default URLs apply unless the
        // properties are set. baseUrl and urlStart are copied afterwards, so they see the resolved
        // values.
        apiUrl = System.getProperty("leitner.apiUrl", "https://vocab-app.example/api/v1");
        websiteUrl = System.getProperty("leitner.websiteUrl", "https://vocab-app.example");
        context = appContext;
        baseUrl = websiteUrl;
        urlStart = apiUrl;
    }
}
