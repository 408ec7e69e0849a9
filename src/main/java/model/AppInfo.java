/*
 * Models one app entry from a server JSON list and keeps such entries in the static apps list.
 * findCurrentApp picks the entry whose package name equals G.appPackageName, so it depends on
 * G.onCreate having run and on apps having been filled. createStartIntent uses that entry to
 * choose the first screen. shareApp builds a share message from any entry, adding a referral line
 * and a store-dependent download link.
 */
package model;

import android.app.Activity;
import android.content.Intent;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;
import com.selnodex.mehdi.leitner.Pages.MainActivity;

import helpers.PackageHelper;
import util.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ExerciseTypes;

public final class AppInfo {
    /**
     * A raw list that findCurrentApp casts to ArrayList<AppInfo>, so it must hold only AppInfo
     * objects.
     */
    public static ArrayList apps = new ArrayList();
    public int id;
    public String appName;
    public int hasEarnMoneyMode;
    public String bazaarRsa;
    public int goToMainPageType;
    public String packageName;
    public String description;
    public String imagePath;
    public String directDownloadPage;
    public String bazaarDownloadPage;

    public AppInfo(int id, String appName, int hasEarnMoneyMode, String bazaarRsa, int goToMainPageType, String packageName, String description, String imagePath, String directDownloadPage, String bazaarDownloadPage) {
        this.id = id;
        this.appName = appName;
        this.hasEarnMoneyMode = hasEarnMoneyMode;
        this.bazaarRsa = bazaarRsa;
        this.goToMainPageType = goToMainPageType;
        this.packageName = packageName;
        this.description = description;
        this.imagePath = imagePath;
        this.directDownloadPage = directDownloadPage;
        this.bazaarDownloadPage = bazaarDownloadPage;
    }

    public static AppInfo findCurrentApp() {
        for (AppInfo app : (ArrayList<AppInfo>) apps) {
            // Matches this app's own package name; returns null when the list holds no such entry, for
            // example before apps is filled.
            if (app.packageName.equals(G.appPackageName)) return app;
        }

        return null;
    }

    /**
     * Type 0 opens MainActivity. Type 1 opens BooksActivity with the high-school role, and type 2
     * opens it with role 0. Any other value returns null. The current app must be in apps, and an
     * activity must be current, because the intent is built from BaseActivity.currentActivity.
     */
    public static Intent createStartIntent() {
        Intent intent = null;
        switch (findCurrentApp().goToMainPageType) {
            case 0:
                intent = new Intent(BaseActivity.currentActivity, MainActivity.class);
                break;
            case 1:
                BaseActivity.userRole = Category.ROLE_HIGH_SCHOOL;
                intent = new Intent(BaseActivity.currentActivity, BooksActivity.class);
                break;
            case 2:
                BaseActivity.userRole = 0;
                intent = new Intent(BaseActivity.currentActivity, BooksActivity.class);
                break;
        }

        return intent;
    }

    public static ArrayList parseList(JSONArray jsonArray) {
        ArrayList arrayList = new ArrayList();
        // Elements are parsed one at a time, and one missing or mistyped key skips only that
        // entry. For example, if the second of three objects lacks "app_image_path", the result
        // holds two items. The cast assumes that every element is a JSON object.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jObj = (JSONObject) jsonArray.get(i);
                int id = jObj.getInt("id");
                String appName = jObj.getString("app_name");
                int hasEarnMoneyMode = jObj.getInt("has_earn_money_mode");
                String bazaarRsa = jObj.getString("bazaar_rsa");
                int goToMainPageType = jObj.getInt("go_to_main_page_type");
                String packageName = jObj.getString("app_package_name");
                String description = jObj.getString("app_description");
                String imagePath = jObj.getString("app_image_path");
                // Required field; its value is not stored
                jObj.getString("version");
                String directDownloadPage = jObj.getString("direct_download_page");
                String bazaarDownloadPage = jObj.getString("bazaar_download_page");

                AppInfo app = new AppInfo(
                        id,
                        appName,
                        hasEarnMoneyMode,
                        bazaarRsa,
                        goToMainPageType,
                        packageName,
                        description,
                        imagePath,
                        directDownloadPage,
                        bazaarDownloadPage
                );
                arrayList.add(app);
            } catch (JSONException e) {
            }
        }

        return arrayList;
    }

    public static void shareApp(AppInfo app, Activity activity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String title = G.extractMarked(app.appName, AppSettings.language);
        String referral = "\n" + BaseActivity.getLocalizedString(G.appContext, R.string.activity_profile_referral_code_txt) + ": " + BaseActivity.userId;
        // The referral line is dropped only when the current app is found and has hasEarnMoneyMode
        // 0. When the current app is missing, the line is kept.
        if(findCurrentApp() != null && findCurrentApp().hasEarnMoneyMode == 0)
            referral = "";

        String downloadPage;
        // Ordinal 0 selects bazaarDownloadPage; every other value selects directDownloadPage.
        switch (ExerciseTypes.ordinal(PackageHelper.getStore())) {
            case 0:
                downloadPage = app.bazaarDownloadPage;
                break;
            default:
                downloadPage = app.directDownloadPage;
                break;
        }

        // The link is URL-encoded, so a link containing '&' or '?' stays one value.
        String url = G.websiteUrl + "/download?appId=" + app.id + "&link=" + android.net.Uri.encode(downloadPage) + "&ref=" + BaseActivity.userId;

        // Title and description carry text for several languages, and extractMarked keeps only the
        // part for the current language.
        String content = G.extractMarked(app.description, AppSettings.language) + referral + "\n" + url;
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
