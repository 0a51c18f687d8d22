/*
 * Shows this process's own logcat lines for one level chosen in a spinner, with each line colored
 * by its level. onCreate resolves the level colors and listens to the spinner; each selection
 * stores the chosen level in the level field and calls loadLogs. loadLogs dumps logcat on a new
 * thread and keeps lines that contain the process id and carry the chosen level. It wraps each
 * kept line in a font tag, parses the HTML and posts it to logView on the UI thread, replacing the
 * whole text each time.
 */
package com.fenmemex.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogShowActivity extends AppCompatActivity {

    public String level;
    /**
     * Colors are ARGB ints resolved once in onCreate. The worker thread in loadLogs reads them to
     * build the font tags.
     */
    public int verboseColor, debugColor, errorColor, infoColor, warningColor, consoleColor;

    public TextView logView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new AppSession(getApplicationContext());
        logView = findViewById(R.id.logcat);
        // The two-argument getColor, which takes the theme, exists from API 23.
        verboseColor = getResources().getColor(R.color.defaultVerboseColor, getTheme());
        debugColor = getResources().getColor(R.color.defaultDebugColor, getTheme());
        errorColor = getResources().getColor(R.color.defaultErrorColor, getTheme());
        infoColor = getResources().getColor(R.color.defaultInfoColor, getTheme());
        warningColor = getResources().getColor(R.color.defaultWarningColor, getTheme());
        consoleColor = getResources().getColor(R.color.defaultConsoleColor, getTheme());
        final Spinner spinner = findViewById(R.id.status);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The spinner item's text is stored and matched exactly against "I", "E", "D"
                    // and "W", so the entries must be those single letters. Any other value
                    // matches no branch, and the view is set to empty text.
                    level = spinner.getSelectedItem().toString();
                    loadLogs(level);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("Logcat");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Runs logcat once with -d, which dumps the current buffer and exits, then rebuilds the whole
     * view. The read and parse run on a background thread; only the finished text is set on the UI
     * thread.
     */
    public final void loadLogs(final String level) {

                // Reading the logcat output blocks until the dump ends, so the read runs on a new
                // thread started for each selection.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String pid = Integer.toString(android.os.Process.myPid());
                            // -d dumps the buffer and exits, so readLine reaches null and the loop
                            // ends. threadtime puts the level letter between spaces after the PID
                            // and TID columns, which is what the " I " style tests look for.
                            final String[] cmd = new String[]{"logcat", "-d", "-v", "threadtime"};
                            Process process = Runtime.getRuntime().exec(cmd);
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                            StringBuilder logBuilder = new StringBuilder();

                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                // only lines of this process, filtered by the selected level
                                if (line.contains(pid)) {
                                    String color;
                                    // The filter reads the level field, which onItemSelected sets
                                    // just before this thread starts, not the method parameter.
                                    if (line.contains(" I ") && LogShowActivity.this.level.equals("I")) {
                                        // toHexString gives eight digits for an opaque color, and
                                        // substring(2) drops the alpha pair: 0xFF33AA00 becomes
                                        // "FF33AA00", then "#33AA00". This relies on the alpha
                                        // byte being at least 0x10 so the string has eight digits.
                                        color = "#" + Integer.toHexString(infoColor).toUpperCase().substring(2);
                                        // The two line breaks leave a blank line between entries.
                                        // The raw log line goes into the HTML unchanged.
                                        logBuilder.append("<font color=\"").append(color).append("\">").append(line).append("</font><br><br>");
                                    } else if (line.contains(" E ") && LogShowActivity.this.level.equals("E")) {
                                        color = "#" + Integer.toHexString(errorColor).toUpperCase().substring(2);
                                        logBuilder.append("<font color=\"").append(color).append("\">").append(line).append("</font><br><br>");
                                    } else if (line.contains(" D ") && LogShowActivity.this.level.equals("D")) {
                                        color = "#" + Integer.toHexString(debugColor).toUpperCase().substring(2);
                                        logBuilder.append("<font color=\"").append(color).append("\">").append(line).append("</font><br><br>");
                                    } else if (line.contains(" W ") && LogShowActivity.this.level.equals("W")) {
                                        color = "#" + Integer.toHexString(warningColor).toUpperCase().substring(2);
                                        logBuilder.append("<font color=\"").append(color).append("\">").append(line).append("</font><br><br>");
                                    }
                                }
                            }

                            // Parsing the HTML here keeps that work off the UI thread; only the
                            // finished text crosses over.
                            final CharSequence logText = Html.fromHtml(logBuilder.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Views may only be changed on the UI thread, hence the post
                                    // through runOnUiThread.
                                    logView.setText(logText);
                                }
                            });

                        } catch (Exception e) {
                            // If exec or reading fails, the error goes to Crashlytics only, and
                            // logView keeps its previous text.
                            FirebaseCrashlytics.getInstance().log("Logcat");
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }).start();
    }

}
