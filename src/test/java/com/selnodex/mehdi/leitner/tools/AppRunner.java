package com.selnodex.mehdi.leitner.tools;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host's part of the app's start: launches the launcher activity under Robolectric, keeps the
 * activity stack as a phone would, prints the screen and reads a person's commands from standard input.
 * Run through {@link StartApp}; surefire's default includes do not match it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /**
     * One activity on the stack; requestCode -1 asks for no result, and shown is false for one
     * that finished in onCreate and so was never started or resumed.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        boolean shown;
    }

    /**
     * The head is the top screen: push and peek both work at the front of the deque.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private String lastToast;
    private int notificationsShown;

    /** A WAV clip's own length in ms (its data size over its byte rate); other media play a second. */
    static int lengthOf(DataSource source) {
        try {
            // The clip's path comes from DataSource's private field "dataSource"; if that field
            // can't be read, the clip plays one second.
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get((String) path.get(source)))).order(ByteOrder.LITTLE_ENDIAN);
            // In the canonical 44-byte WAV header the data size is at byte 40 and the byte rate at
            // byte 28, both little-endian. For example, 88200 bytes at 176400 bytes a second gives
            // 500 ms. The product is taken as a long so a large clip doesn't overflow int.
            return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        } catch (Exception e) {
            // A missing file, a short header or a zero byte rate all end here.
            return 1000;
        }
    }

    /** What a phone has: media that plays, and a speech recognition service. */
    public static void phoneServices(Application app) {
        // Each clip gets its own length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lengthOf(source), 0));
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        service.serviceInfo.name = "com.google.android.voicesearch.serviceapi.GoogleRecognitionService";
        // With a service that answers RecognitionService's interface, SpeechRecognizer finds
        // recognition available.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_SMS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as a phone makes a manifest receiver when its broadcast comes, after the app's start
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            app.unregisterReceiver(w.getBroadcastReceiver());
            try {
                // Each receiver class needs a no-argument constructor; without one the run fails
                // here.
                app.registerReceiver(w.getBroadcastReceiver().getClass().getDeclaredConstructor().newInstance(), w.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The explicit launcher intent; "start" starts a copy of it.
     */
    private Intent launcher;

    @Test
    public void run() throws Exception {
        phoneServices(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        // as on a phone, a receiver of the connectivity broadcast gets the current state when it registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first LAUNCHER activity found is the one used.
        launcher = main.setClassName(app, found.get(0).activityInfo.name);
        // With -1, the launcher's finish delivers no result.
        start(launcher, -1);
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Input ends at the end of the stream or at "quit".
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                // A failing command, such as a number that doesn't parse, prints its trace and the
                // loop carries on, still settling and printing.
                command(line);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            settle();
            print();
        }
        System.out.println(stack.isEmpty() ? "(the app has closed)" : "(bye)");
    }

    private void command(String line) throws Exception {
        String[] p = line.split(" ", 2);
        String arg = p.length > 1 ? p[1] : "";
        // With an empty stack top() would fail, so only commands that need no screen run.
        if (stack.isEmpty() && !p[0].equals("wait") && !p[0].equals("net") && !p[0].equals("start")) {
            System.out.println("the app has closed: start, wait and net still run");
            return;
        }
        switch (p[0]) {
            case "start":
                // A start after the app closed resets G.installTime, as wait does when a closed
                // app's alarm comes.
                if (stack.isEmpty()) G.installTime = System.currentTimeMillis();
                start(new Intent(launcher), -1);
                break;
            case "tap":
                View v = find(arg);
                // Climbs from the matched view to the nearest one that handles clicks or is
                // checkable, stopping at a list row or at the root.
                while (v != null && !v.hasOnClickListeners() && !(v instanceof Checkable) && v.getParent() instanceof View
                        && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                if (v == null) System.out.println("no view: " + arg);
                else if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int at = list.getPositionForView(v);
                    list.performItemClick(v, at, list.getItemIdAtPosition(at));
                } else v.performClick();
                break;
            case "type":
                String[] t = arg.split(" ", 2);
                View e = find(t[0]);
                if (e instanceof EditText) e.requestFocus();
                // With no text after the id, the field is cleared.
                if (e instanceof EditText) ((EditText) e).setText(t.length > 1 ? t[1] : "");
                else System.out.println("no text field: " + t[0]);
                break;
            case "drag":
                // Coordinates are in the view's own pixels; fewer than four numbers throw, and the
                // trace is printed.
                String[] d = arg.split(" ");
                View g = find(d[0]);
                if (g == null) { System.out.println("no view: " + d[0]); break; }
                float x1 = Float.parseFloat(d[1]), y1 = Float.parseFloat(d[2]), x2 = Float.parseFloat(d[3]), y2 = Float.parseFloat(d[4]);
                touch(g, android.view.MotionEvent.ACTION_DOWN, x1, y1);
                // Ten even moves; a drag from 0 0 to 100 50 passes through 10 5, 20 10 and so on
                // up to 100 50.
                for (int i = 1; i <= 10; i++) touch(g, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
                touch(g, android.view.MotionEvent.ACTION_UP, x2, y2);
                break;
            case "back":
                Dialog dialog = dialog();
                // An open dialog takes back before its activity does.
                if (dialog != null) dialog.cancel();
                else top().onBackPressed();
                break;
            case "wait":
                // Time passes in steps of at most a second, so 2500 runs as 1000, 1000 and 500,
                // with frames, alarms and settling between them.
                long ms = Long.parseLong(arg);
                for (long done = 0; done < ms; done += 1000) {
                    shadowMainLooper().idleFor(Duration.ofMillis(Math.min(1000, ms - done)));
                    // as a phone draws its frames while time passes: the views' slides (the drawer's) move on
                    if (!stack.isEmpty()) frame(top().getWindow().getDecorView());
                    // a closed app's process starts anew when its alarm comes
                    else G.installTime = System.currentTimeMillis();
                    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                    // The list is copied because firing an alarm changes it; only alarms already
                    // due fire.
                    for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
                        if (a.getTriggerAtMs() <= System.currentTimeMillis()) alarms.fireAlarm(a);
                    }
                    settle();
                }
                break;
            case "net":
                // Anything but "on" turns the network off.
                boolean on = arg.equals("on");
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
                // Off leaves no active network, while the broadcast still carries the disconnected
                // info.
                shadowOf(cm).setActiveNetworkInfo(on ? info : null);
                shadowOf(cm).setDefaultNetworkActive(on);
                // The broadcast is sticky, so a receiver registered later still gets the latest
                // state.
                app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
                break;
            case "say":
                // Only the most recently made recogniser gets the words, as one result at full
                // confidence.
                SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                if (recognizer == null) { System.out.println("no speech recogniser is open"); break; }
                Bundle results = new Bundle();
                ArrayList<String> words = new ArrayList<>();
                words.add(arg);
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, words);
                results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {1f});
                shadowOf(recognizer).triggerOnResults(results);
                break;
            case "shot":
                // When a dialog shows, it is shot in place of its activity.
                View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
                Bitmap bitmap = frame(root);
                // An existing file is overwritten.
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + arg);
                break;
            default:
                System.out.println("commands: tap <id|text>[:n], type <id> <text>, drag <id> x1 y1 x2 y2, back, wait <ms>, net on|off, say <text>, shot <file.png>, quit");
        }
    }

    private static Bitmap frame(View root) {
        // createBitmap rejects a zero size, which a view has before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are 0 and there is no meta state; each event is recycled after
        // dispatch.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private Activity top() {
        // Throws on an empty stack, so callers check it first.
        return stack.peek().controller.get();
    }

    /**
     * The latest dialog, only while it shows and its activity is not destroyed; its context is
     * unwrapped through ContextWrappers to find that activity.
     */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // as on a phone, a dialog goes with the activity that showed it
        Context c = d == null ? null : d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return d != null && d.isShowing() && !(c instanceof Activity && ((Activity) c).isDestroyed()) ? d : null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        // CLEAR_TASK empties the stack before the new activity goes on it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // only the top one is still resumed; the ones below it were stopped when it started
            for (boolean top = true; !stack.isEmpty(); top = false) {
                Entry e = stack.pop();
                (top && e.shown ? e.controller.pause().stop() : e.controller).destroy();
            }
        } else if (!stack.isEmpty()) {
            // The old top is stopped and stays below; one that was never shown is dropped and
            // destroyed.
            if (stack.peek().shown) stack.peek().controller.pause().stop();
            else stack.pop().controller.destroy();
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        // as on a phone, the app's own language (LocaleManager.setApplicationLocales) is the configuration's
        android.os.LocaleList own = app.getSystemService(android.app.LocaleManager.class).getApplicationLocales();
        // "+" adds the language to the current qualifiers; only the first locale counts.
        if (!own.isEmpty()) RuntimeEnvironment.setQualifiers("+" + own.get(0).getLanguage());
        // The intent must name its component; settle passes only those here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(entry);
        // The entry is already on the stack, so top() below is this activity.
        entry.controller = Robolectric.buildActivity(cls, intent).create();
        // as on a phone, the activity on top has the window's focus, and an activity that finishes in onCreate goes to onDestroy without being started
        if (entry.shown = !top().isFinishing()) entry.controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
    }

    /** Runs the main looper until the app is idle, taking in replies from other threads, and keeps the stack. */
    private void settle() throws Exception {
        // Stops after 6 quiet rounds in a row or after 200 rounds; with the 50 ms sleep, that is
        // at least 300 ms and about 10 s at most.
        for (int quiet = 0, round = 0; quiet < 6 && round < 200; round++) {
            // Drawing first lets layout and drawing work run before the looper idles.
            if (!stack.isEmpty()) frame(top().getWindow().getDecorView());
            shadowMainLooper().idle();
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // Each start is recorded in both queues; taking the plain one as well keeps them in
            // step.
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                shadowOf(top()).getNextStartedActivity();
                changed = true;
                // An intent without a component opens nothing here.
                if (next.intent.getComponent() == null) {
                    System.out.println("(intent sent: " + next.intent + ")");
                } else {
                    start(next.intent, next.requestCode);
                }
            }
            // as on a phone, one that finished under the screen it started is destroyed, and its dialog with it
            for (Entry e : new ArrayList<>(stack)) {
                // The entries below the top are already stopped, so they are only destroyed.
                if (e != stack.peek() && e.controller.get().isFinishing() && stack.remove(e)) e.controller.destroy();
            }
            // A finishing top stays while it has a start pending, so the screen it starts is
            // pushed first.
            while (!stack.isEmpty() && top().isFinishing() && shadowOf(top()).peekNextStartedActivityForResult() == null) {
                changed = true;
                Entry done = stack.pop();
                ShadowActivity result = shadowOf(done.controller.get());
                (done.shown ? done.controller.pause().stop() : done.controller).destroy();
                if (stack.isEmpty()) {
                    // as a phone ends a closed app's process: a due alarm or a broadcast finds no screen made
                    BaseActivity.isAppInitialized = false;
                    break;
                }
                // The screen below comes back before it takes the result.
                stack.peek().controller.restart().resume();
                // The result goes with the finished entry's intent and request code; -1 sends
                // none.
                if (done.requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.intent, result.getResultCode(), result.getResultIntent());
                }
            }
            // A round counts as quiet only if nothing started or finished and the looper had
            // nothing left.
            quiet = changed || !shadowMainLooper().isIdle() ? 0 : quiet + 1;
            // Gives other threads time to post their replies to the main looper.
            Thread.sleep(50);
        }
    }

    /**
     * "name:n" picks the n-th match counting from 1, as in "OK:2"; a suffix that isn't all digits
     * stays part of the name. Popups are searched before the dialog or the screen.
     */
    private View find(String name) {
        int index = 1;
        int colon = name.lastIndexOf(':');
        if (colon > 0 && name.substring(colon + 1).matches("\\d+")) {
            index = Integer.parseInt(name.substring(colon + 1));
            name = name.substring(0, colon);
        }
        List<View> hits = new ArrayList<>();
        for (View popup : popups()) collect(popup, name, hits);
        Dialog d = dialog();
        collect(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), name, hits);
        return hits.size() >= index ? hits.get(index - 1) : null;
    }

    private static void collect(View v, String name, List<View> hits) {
        // A hidden or gone view is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // A view matches by its resource id name, its class's simple name or its whole text.
        if (name.equals(idName(v)) || name.equals(v.getClass().getSimpleName()) || (v instanceof TextView && name.equals(((TextView) v).getText().toString()))) hits.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), name, hits);
        }
    }

    private static String idName(View v) {
        // Ids whose top byte is 0, such as those from View.generateViewId, are not resources.
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        System.out.println("==== " + (stack.isEmpty() ? "(no activity)" : top().getClass().getSimpleName()));
        if (!stack.isEmpty()) dump(top().getWindow().getDecorView(), 0);
        Dialog d = dialog();
        if (d != null) {
            System.out.println("---- dialog");
            dump(d.getWindow().getDecorView(), 0);
        }
        for (View popup : popups()) {
            System.out.println("---- popup");
            dump(popup, 0);
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only notifications posted since the last print are shown.
        for (Notification n : posted.subList(notificationsShown, posted.size())) {
            System.out.println("---- notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            // A custom layout is inflated and dumped one level in.
            if (n.contentView != null) dump(n.contentView.apply(app, null), 1);
        }
        notificationsShown = posted.size();
        String toast = ShadowToast.getTextOfLatestToast();
        // The latest toast's text is printed once, until a different one comes.
        if (toast != null && !toast.equals(lastToast)) System.out.println("---- toast: " + toast);
        lastToast = toast;
    }

    /** The open popup windows (a text field's suggestions, a spinner's list, a menu). */
    private static List<View> popups() {
        List<View> found = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // PopupDecorView is the root that PopupWindow adds; popups that aren't shown are left
            // out.
            if (root.getClass().getSimpleName().equals("PopupDecorView") && root.isShown()) found.add(root);
        }
        return found;
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // An empty text field shows its hint instead.
        if ((text == null || text.length() == 0) && v instanceof TextView) text = ((TextView) v).getHint();
        // Only views with an id, text or an edit field get a line; the others add no depth for
        // their children.
        if (id != null || (text != null && text.length() > 0) || v instanceof EditText) {
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) line.append(" #").append(id);
            if (text != null && text.length() > 0) line.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            if (!v.isEnabled()) line.append(" [disabled]");
            if (v instanceof Checkable) line.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            System.out.println(line);
            depth++;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth);
        }
    }
}
