/*
 * Sends a blocking HTTP POST to the checkVersion endpoint, so it has to run off the main thread,
 * where Android rejects network calls. When the reply holds an ourProducts array, its parsed list
 * replaces AppInfo.apps.
 */
package com.selnodex.mehdi.leitner.Pages;

import com.selnodex.mehdi.leitner.G;

import model.AppInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

// Loads the list of the maker's apps, this one among them, which picks the first screen after sign-in.
public final class LoadAppInfoTask implements Runnable {
    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(G.apiUrl + "/checkVersion").openConnection();
            // setDoOutput makes the connection send the form body, which turns the request into a
            // POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("task=checkVersion&version=1.40&app_package_name=" + URLEncoder.encode(G.appPackageName, "UTF-8")).getBytes("UTF-8"));
            }
            // The \\A delimiter makes Scanner return the whole stream as one token.
            JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            if (reply.has("ourProducts")) {
                AppInfo.apps = AppInfo.parseList(reply.getJSONArray("ourProducts"));
            }
        } catch (Exception e) {
            // Any failure, whether network or JSON, is only printed, and AppInfo.apps keeps its
            // previous value.
            e.printStackTrace();
        }
    }
}
