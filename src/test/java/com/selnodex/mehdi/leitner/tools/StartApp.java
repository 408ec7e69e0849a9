/*
 * Runs the tests of AppRunner through JUnitCore in a plain JVM, prints the header and trace of
 * each failure to standard error, and exits with 0 when everything passes and 1 otherwise.
 */
package com.selnodex.mehdi.leitner.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The app's start: runs {@link AppRunner} under Robolectric (`mvn -q test-compile exec:java`). */
public class StartApp {
    public static void main(String[] args) {
        // Defaults to false only when the caller has not set the property, so a value given on the
        // command line still wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(AppRunner.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
