package com.fenmemex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: runs the app under Robolectric against the server stand-in, from
 * the launcher activity that the manifest declares, and logs a seed user in through the real login
 * screen. Each screen reached is printed, and a PNG of it is saved under target/screens.
 * Run alone: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (the system properties startapp.user and startapp.password choose another seed user).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * A path relative to the working directory, which under Maven is the module root, next to the
     * build output.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts the screens saved so far; it numbers the pictures in the order they were reached.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        // Without system properties, the default seed user logs in.
        String user = System.getProperty("startapp.user", "dealer1");
        String password = System.getProperty("startapp.password", "Dl@12345");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[app] server stand-in at " + AppTestRunner.server().baseUrl());

        // The package manager gives the launcher from the manifest, so no screen class is named
        // here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launcher);

        // Robolectric does not start the activities an app launches, so the intent the launcher
        // sent is taken and started by hand.
        Activity login = show(Activities.nextIntent());
        ((EditText) login.findViewById(R.id.input_username)).setText(user);
        ((CheckBox) login.findViewById(R.id.agree)).setChecked(true);
        // The password field appears only after this click, hence the wait that follows.
        login.findViewById(R.id.otplogin).performClick();
        Ui.waitFor("the password field", () -> login.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        save(login, "login with " + user);
        login.findViewById(R.id.btn_login).performClick();

        Activity home = show(Activities.nextIntent());
        TextView balance = home.findViewById(R.id.main_bal);
        // The balance is filled in after setup, so its text starts empty; the null check covers a
        // layout without main_bal.
        Ui.waitFor("the balance", () -> balance != null && balance.getText().length() > 0);
        System.out.println("[app] " + user + " is logged in; balance " + balance.getText());
        save(home, "home of " + user);
    }

    /** Starts the screen of the intent, prints it and saves its picture. */
    private Activity show(Intent intent) throws Exception {
        // An intent without an explicit component gives a null getComponent() and a
        // NullPointerException here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Ui.waitFor("the screen to settle", () -> true);
        save(activity, null);
        return activity;
    }

    private void save(Activity activity, String what) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The count rises before the name is built, so the first picture is number 1, and a screen
        // without a picture still uses up its number.
        shown++;
        String name = shown + "-" + activity.getClass().getSimpleName() + ".png";
        System.out.println("[app] screen " + shown + ": " + activity.getClass().getName()
                + (what != null ? " (" + what + ")" : ""));
        // A view that is not laid out has zero size, and Bitmap.createBitmap throws for a zero
        // width or height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("[app]   not laid out, no picture");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app]   picture: " + file.getPath());
    }
}
