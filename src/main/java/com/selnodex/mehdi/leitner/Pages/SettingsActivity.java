/*
 * Builds the settings screen: in onCreate each control is filled from AppSettings or shared
 * preferences, and each change is written straight back through the shared prefsEditor with
 * commit. The daily reminder spans three places. onResume reloads the hour, minute and enabled
 * flag and syncs the alarm switch with the notification permission. checkNotificationPermission
 * turns the reminder off when that permission is missing on Android 13+. The switch listener
 * schedules or cancels one broadcast to Alarm. A font-size change sets fontSizeChanged, which
 * makes both exit paths restart MainActivity instead of just finishing.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import app.leitner.callbacks.DialogDismissListener;
import app.leitner.callbacks.OpenAppSettingsListener;

import util.AppSettings;

import androidx.core.app.AlarmManagerCompat;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class SettingsActivity extends BaseActivity {
    public TextView fontSizeLabel;
    public SeekBar fontSizeSeekBar;
    /**
     * Set once the font seekbar is released; both exit paths then restart MainActivity instead of
     * simply finishing.
     */
    public boolean fontSizeChanged = false;
    public CheckBox showImageCheckBox;
    public CheckBox persianMeaningCheckBox;
    public CheckBox englishMeaningCheckBox;
    public CheckBox showExamplesCheckBox;
    public Spinner mixAndMatchSpinner;
    public Spinner useChoicesSpinner;
    public List<String> useChoicesList = new ArrayList<>();
    /**
     * Gate for the alarm switch listener, set from the POST_NOTIFICATIONS check in onResume and in
     * checkNotificationPermission.
     */
    public boolean notificationsAllowed = false;
    public TextView usPronunciationText;
    public TextView enPronunciationText;
    public Switch automaticPronunciationSwitch;
    /**
     * Selectable pill counts kept as strings for the spinner adapter; a selection parses the
     * chosen string back to an int.
     */
    public ArrayList mixAndMatchOptions = new ArrayList<>(Arrays.asList("6", "7", "8", "9", "10"));
    public AlarmManager alarmManager;
    /**
     * Loaded from preferences in onResume and used by the alarm switch listener to build the
     * trigger time.
     */
    public int reminderHour, reminderMinute;
    public  Switch alarmSwitch;
    /**
     * Mirrors the stored enabled flag; written by onResume, by the switch listener and by
     * checkNotificationPermission.
     */
    public boolean alarmEnabled = false;
    public TextView reminderTimeText;
    public Switch pronunciationTestsSwitch;
    public SeekBar pronunciationSpeedSeekBar;



    /**
     * Acts only on Android 13 (TIRAMISU) and above, where posting notifications needs a runtime
     * permission; on older versions it does nothing. Without the permission it shows a dialog
     * leading to the app settings, requests the permission, and forces the reminder off in the
     * switch, the field and the stored preference. With the permission it only makes the switch
     * focusable and sets notificationsAllowed, leaving the checked state as it is.
     */
    public static void checkNotificationPermission(SettingsActivity settingsActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (settingsActivity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(settingsActivity)
                        .setTitle(R.string.activity_settings_enable_notifications)
                        .setMessage(R.string.activity_settings_enable_notifications_text)
                        .setPositiveButton(R.string.activity_settings_enable_notifications_go_to_settings, new OpenAppSettingsListener(settingsActivity))
                        .setNegativeButton(R.string.btn_cancel, new DialogDismissListener())
                        .show();

                settingsActivity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 78);
                settingsActivity.alarmSwitch.setFocusable(false);
                // Unchecking fires the check-change listener. If notificationsAllowed is still
                // true from an earlier grant, that listener also cancels the alarm; otherwise it
                // returns early, which is why the preference is written directly below.
                settingsActivity.alarmSwitch.setChecked(false);
                settingsActivity.alarmEnabled = false;
                BaseActivity.prefsEditor.putBoolean("RefDailyAlarmEnabled", false);
                BaseActivity.prefsEditor.commit();
            } else {
                settingsActivity.alarmSwitch.setFocusable(true);
                settingsActivity.notificationsAllowed = true;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (fontSizeChanged) {
            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Close-button counterpart of onBackPressed with the same restart rule; without a font change
     * it only finishes.
     */
    public void onCloseSettings(View view) {
        if (fontSizeChanged) {
            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);



        // The drawer sits on the right for the "fa" language and on the left otherwise, and
        // closeDrawer needs the gravity of the side it is on.
        if (drawerLayout.isShown()) {
            if (AppSettings.language.equals("fa")) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            else {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
        

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        toolbarLayout.setVisibility(View.GONE);
        // The spinner stores the chosen position, not the text, so the order of this string array
        // decides what each saved choice means.
        useChoicesList = Arrays.asList(getResources().getStringArray(R.array.use_choices_test_as_leitner_spinner_array));
        // Font size seekBar
        fontSizeLabel = findViewById(R.id.txt_fontSize);
        fontSizeSeekBar = findViewById(R.id.seekBar_fontSize);

        if (AppSettings.fontHasChanged) { // if user changed the font size before
            fontSizeSeekBar.setProgress(AppSettings.fontSize);
            // Maps stored progress to a scale of progress/10 + 0.6, rounded to one decimal:
            // progress 7 gives 0.7 + 0.6 = 1.3.
            float preScale = AppSettings.fontSize / 10.0f + 0.6f;
            // Math.round on a float returns an int; casting it to float before dividing by 10
            // keeps the decimal, so 13 becomes 1.3 rather than 1.
            float scaleFactor = (float) Math.round(preScale * 10) / 10;
            fontSizeLabel.setText(scaleFactor + "");
        }
        else {
            // Progress 4 is the position that the formula above maps to 1.0.
            fontSizeSeekBar.setProgress(4);
            fontSizeLabel.setText("1.0");
            applyFontScale(getResources().getConfiguration(), 1.0f);
        }

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the last progress reported while dragging; the scale is computed only when the
            // touch ends, so each drag saves and applies once.
            int progressValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                float preScale = progressValue / 10.0f + 0.6f;
                float scaleFactor = (float) Math.round(preScale * 10) / 10;

                fontSizeChanged = true;
                fontSizeLabel.setText(scaleFactor + "");

                // The raw progress is saved as a string, not the scale, together with a flag
                // marking the size as user-chosen.
                prefsEditor.putString("RefApplicationFontSize", progressValue + "");
                prefsEditor.putBoolean("RefApplicationFontHasChanged", true);
                prefsEditor.commit();
                // Views already laid out keep their text size after this in-place update, which is
                // why fontSizeChanged forces a restart on exit.
                Configuration configuration = getResources().getConfiguration();
                configuration.fontScale = scaleFactor;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                getResources().updateConfiguration(configuration, metrics);
            }
        });

        // Persian meaning checkbox
        persianMeaningCheckBox = findViewById(R.id.checkBox_persianMeaning);
        persianMeaningCheckBox.setChecked(AppSettings.showPersianMeaning);

        persianMeaningCheckBox.setOnCheckedChangeListener(new PersianMeaningSaveListener());



        // alarm switch
        alarmSwitch = findViewById(R.id.switch_alarm);

        // The permission is checked on every tap, so a denied permission turns the switch back off
        // and shows the settings dialog again.
        alarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNotificationPermission(SettingsActivity.this);
            }
        });

        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // While notificationsAllowed is false, a check change is ignored here: nothing is
                // saved, scheduled or cancelled.
                if (!notificationsAllowed) {
                    return;
                }
                else {
                    alarmEnabled = b;
                    prefsEditor.putBoolean("RefDailyAlarmEnabled", b);
                    prefsEditor.commit();

                    if (alarmEnabled) {

                        Calendar calendar = Calendar.getInstance();

                        // The time is set for today at the stored hour and minute. If that time
                        // has already passed, it is set for the same time tomorrow.
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // reminderHour and reminderMinute come from onResume, which defaults both
                        // to 0 when nothing is stored, giving 00:00.
                        calendar.set(Calendar.HOUR_OF_DAY, reminderHour);
                        calendar.set(Calendar.MINUTE, reminderMinute);
                        calendar.set(Calendar.SECOND, 0); // Set seconds to 0
                        // With a reminder of 08:30 and a current time of 09:00 the alarm moves to
                        // 08:30 tomorrow; at 07:00 it stays today.
                        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

                        prefsEditor.putInt("RefReminderHour", reminderHour);
                        prefsEditor.putInt("RefReminderMinute", reminderMinute);
                        prefsEditor.commit();

                        // The disable branch builds the same target class and request code, so
                        // cancel finds a matching PendingIntent; changing only one side would
                        // leave the alarm scheduled.
                        Intent intent = new Intent(getApplicationContext(), Alarm.class);
                        PendingIntent pendingIntent;
                        // Android 12 (S) and later require an explicit mutability flag on
                        // PendingIntent; FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                        // request code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Registering the same PendingIntent again below replaces this alarm, so
                        // one alarm for this time remains, set by the exact variant chosen by
                        // Android version.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        }

                        Toast.makeText(SettingsActivity.this, getLocalizedString(G.appContext, R.string.toast_daily_reminder_enabled), Toast.LENGTH_SHORT).show();
                    } else {
                        // Same target class and request code as the enabling branch, so the lookup
                        // yields an equivalent PendingIntent for cancel.
                        Intent intent = new Intent(G.appContext, Alarm.class);
                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        alarmManager.cancel(pendingIntent);
                    }
                }
            }
        });


        // Pronunciation tests switch
        pronunciationTestsSwitch = findViewById(R.id.switch_learnEnglishPronunciationTests);
        pronunciationTestsSwitch.setOnCheckedChangeListener(new PronunciationTestsListener());

        // Set reminder linear layout
        LinearLayout setReminderLayout = findViewById(R.id.linear_setReminder);
        // On Android 13+ without the notification permission, the reminder time screen is not
        // opened; the permission dialog runs and the reminder is turned off instead. In every
        // other case AlarmActivity opens.
        setReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        checkNotificationPermission(SettingsActivity.this);
                    }
                    else {
                        Intent intent = new Intent(SettingsActivity.this, AlarmActivity.class);
                        startActivity(intent);
                    }
                }
                else {
                    Intent intent = new Intent(SettingsActivity.this, AlarmActivity.class);
                    startActivity(intent);
                }


            }
        });

        // automatic pronunciation switch
        automaticPronunciationSwitch = findViewById(R.id.switch_automaticPronunciation);
        // Automatic pronunciation defaults to on when nothing has been stored.
        boolean isAutomaticPronunciationOn = preferences.getBoolean("RefAutomaticPronunciation", true);
        automaticPronunciationSwitch.setChecked(isAutomaticPronunciationOn);

        automaticPronunciationSwitch.setOnCheckedChangeListener(new AutomaticPronunciationListener());

        // pronunciation language select
        enPronunciationText = findViewById(R.id.txt_pronunciationLanguageEN);
        enPronunciationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blue marks the selected accent and dark grey the other; each tap saves the
                // choice at once.
                enPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                usPronunciationText.setTextColor(Color.parseColor("#333333"));
                prefsEditor.putString("RefPronunciationLanguage", "EN");
                prefsEditor.commit();
            }
        });
        usPronunciationText = findViewById(R.id.txt_pronunciationLanguageUS);
        usPronunciationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                enPronunciationText.setTextColor(Color.parseColor("#333333"));
                prefsEditor.putString("RefPronunciationLanguage", "US");
                prefsEditor.commit();
            }
        });

        // Any value other than "EN", including the "US" default for a missing entry, highlights
        // US.
        String enOrUS = preferences.getString("RefPronunciationLanguage", "US");
        switch (enOrUS) {
            default:    usPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                        enPronunciationText.setTextColor(Color.parseColor("#333333"));
                        break;

            case "EN":  enPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                        usPronunciationText.setTextColor(Color.parseColor("#333333"));
                        break;
        }



        // pronunciation speed
        TextView speedTextView = findViewById(R.id.txt_pronunciationSpeed);
        pronunciationSpeedSeekBar = findViewById(R.id.seekBar_pronunciationSpeed);

        int seekBarMaxPossibleValue = pronunciationSpeedSeekBar.getMax();

        float savedSpeed = AppSettings.pronunciationSpeed;


        // Converts the stored rate into seekbar progress by multiplying by the bar's max: rate 0.5
        // with max 100 gives 50; the int cast truncates toward zero.
        int progressValue = (int) (savedSpeed * seekBarMaxPossibleValue);

        pronunciationSpeedSeekBar.setProgress(progressValue);
        speedTextView.setText(progressValue + "");

        pronunciationSpeedSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    int progressValue;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        progressValue = progress;
                        // Progress 0 is kept as 1, so dragging to zero saves a rate of 0.01 rather
                        // than 0, while the label still shows the raw 0.
                        if (progress == 0) {
                            progressValue = 1;
                        }
                        speedTextView.setText(progress + "");

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The saved rate is progress/100, for example 150 gives 1.5. This assumes
                        // the max is 100 for the read-back in onCreate to match.
                        float selectedSpeed = (float) progressValue / 100;
                        // The new rate is applied to the player, saved as a string and mirrored
                        // into AppSettings, which onCreate reads; the sample phrase is then passed
                        // to postDelayedDefault.
                        speechEngine.player.setSpeechRate(selectedSpeed);
                        prefsEditor.putString("RefPronunciationSpeed", selectedSpeed + "");
                        prefsEditor.commit();
                        AppSettings.pronunciationSpeed = selectedSpeed;
                        BaseActivity.postDelayedDefault("how are you?");
                    }
                }
        );

        // persian meaning save
        persianMeaningCheckBox = findViewById(R.id.checkBox_persianMeaning);
        persianMeaningCheckBox.setChecked(AppSettings.showPersianMeaning);

        persianMeaningCheckBox.setOnCheckedChangeListener(new PersianMeaningSaveListener());

        // english meaning save
        englishMeaningCheckBox = findViewById(R.id.checkBox_englishMeaning);
        englishMeaningCheckBox.setChecked(AppSettings.showEnglishMeaning);

        englishMeaningCheckBox.setOnCheckedChangeListener(new EnglishMeaningListener());

        // show image save
        showImageCheckBox = findViewById(R.id.checkBox_showImage);
        showImageCheckBox.setChecked(AppSettings.showImage);

        showImageCheckBox.setOnCheckedChangeListener(new ShowImageListener());

        // show examples save
        showExamplesCheckBox = findViewById(R.id.checkBox_showExamples);
        showExamplesCheckBox.setChecked(AppSettings.showExample);

        showExamplesCheckBox.setOnCheckedChangeListener(new ShowExamplesListener());


        // mix and match spinner
        mixAndMatchSpinner = findViewById(R.id.spinner_mixAndMatchPillsCount);
        // The saved count is turned into a string to find its position, so 8 selects position 2;
        // the choice is parsed back to an int on selection.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(SettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, mixAndMatchOptions);
        mixAndMatchSpinner.setAdapter(adapter);
        mixAndMatchSpinner.setSelection(mixAndMatchOptions.indexOf(AppSettings.mixAndMatchPillsCount + ""));


        mixAndMatchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Updates the in-memory AppSettings value and the stored preference together.
                AppSettings.mixAndMatchPillsCount = Integer.parseInt((String) mixAndMatchOptions.get(position));
                prefsEditor.putInt("RefMixAndMatchPillsCount", Integer.parseInt((String) mixAndMatchOptions.get(position)));
                prefsEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        // use choices test as leitner spinner
        useChoicesSpinner = findViewById(R.id.spinner_useChoicesAsLeitner);
        ArrayAdapter<String> useChoicesAdapter = new ArrayAdapter<>(SettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, useChoicesList);
        useChoicesSpinner.setAdapter(useChoicesAdapter);
        // useChoicesAsLeitnerChoice is used as a position in the string array, not as a value.
        useChoicesSpinner.setSelection(AppSettings.useChoicesAsLeitnerChoice);



        useChoicesSpinner.setOnItemSelectedListener(new UseChoicesSpinnerListener());



        // One-time showcase pointing at the use-choices spinner
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100L);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        sequence.setConfig(config);

        MaterialShowcaseView.Builder useChoicesShowCase = new MaterialShowcaseView.Builder(this);
        useChoicesShowCase.setTarget(useChoicesSpinner);
        useChoicesShowCase.setContentText(R.string.activity_settings_use_choices_test_as_leitner_txt);
        useChoicesShowCase.withRectangleShape();
        useChoicesShowCase.setDismissOnTouch(true);
        useChoicesShowCase.singleUse("useChoicesTestAsLeitnerShowCase");
        useChoicesShowCase.setShapePadding(insetDp);
        useChoicesShowCase.renderOverNavigationBar();

        sequence.addSequenceItem(useChoicesShowCase.build());

        sequence.start();

    }

    public void onPersianClicked(View view) {
        changeLanguage("fa");
    }

    public void onEnglishClicked(View view) {
        changeLanguage("en");
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Reloaded on each resume so the time and enabled flag reflect what was stored while
        // another screen was in front; both default to 0 or off.
        reminderHour = preferences.getInt("RefReminderHour", 0);
        reminderMinute = preferences.getInt("RefReminderMinute", 0);
        alarmEnabled = preferences.getBoolean("RefDailyAlarmEnabled", false);
        // On Android 13+ the switch follows the notification permission: without it, the reminder
        // is forced off in the switch, the field and the preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                alarmSwitch.setFocusable(false);
                // If notificationsAllowed is still true from an earlier resume, this uncheck
                // reaches the listener, which also cancels the scheduled alarm.
                alarmSwitch.setChecked(false);
                alarmEnabled = false;
                prefsEditor.putBoolean("RefDailyAlarmEnabled", false);
                prefsEditor.commit();
                notificationsAllowed = false;
            }
            else {
                alarmSwitch.setFocusable(true);
                // With permission held, restoring the checked state can fire the listener, which
                // stores the value again and re-schedules the alarm for the next saved time.
                alarmSwitch.setChecked(alarmEnabled);
                // notificationsAllowed is assigned after setChecked, so the listener sees the
                // previous value; on the first resume of this instance it is false, and the
                // restored state is neither saved nor rescheduled there.
                notificationsAllowed = true;
            }
        }
        else {
            // Below Android 13 no runtime permission is needed, so the stored state is restored
            // directly.
            alarmSwitch.setFocusable(true);
            alarmSwitch.setChecked(alarmEnabled);
            notificationsAllowed = true;
        }

        // Set on every resume so the switch reflects AppSettings each time the screen returns.
        pronunciationTestsSwitch.setChecked(AppSettings.pronunciationTestsEnabled);

        reminderTimeText = findViewById(R.id.txt_reminderTime);
        // Pads each part to two digits: hour 7 and minute 5 become "07:05", while 14 and 30 become
        // "14:30".
        String reminderText = reminderHour >= 10 ? reminderHour + "" : "0" + reminderHour;
        reminderText += ":";
        reminderText += reminderMinute >= 10 ? reminderMinute + "" : "0" + reminderMinute;
        reminderTimeText.setText(reminderText);
    }

}
