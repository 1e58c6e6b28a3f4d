/*
 * Drives one screen from the command line and reports what it shows. The start test reads the
 * system properties, resolves the screen class by trying each package in turn through find, and
 * turns the extras JSON into a Bundle with toBundle. It points AppPreferences at a newly started
 * ClinicServer before the screen is built. After every step that can start work or receive replies
 * (creation, each click, back), settle pumps the main looper. Only after that does a recursive
 * walk print the texts, and then the newest dialog, the toasts, the first started activity and the
 * server's received requests are reported, the window is drawn to a PNG and the server is stopped.
 */
package com.selnero.doctor.sixhundredthirtytwo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.stub.ClinicServer;
import com.selnero.doctor.sixhundredthirtytwo.utilities.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for one app screen: starts the clinic service stand-in with its sample
 * data, points the app at it, starts the screen named by -Dscreen= (an Activity, or a
 * Fragment shown in a plain FragmentActivity) with the extras of -Dextras= (a JSON object), lets the
 * replies arrive, prints every text the screen shows and saves target/&lt;screen&gt;.png.
 * -Dclick=&lt;view id names, comma-separated&gt; then clicks those views, -Dback=true presses back;
 * the toasts, the activity started and the requests the service received are printed too.
 * <pre>mvn -q test -Dtest=Start -Dscreen=AboutActivity -Dextras='{"value":"{...}"}'</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Package suffixes under the app's root package that find tries in this order; the first one
     * holding a class with the screen's simple name wins, so the same name in a later package is
     * never reached.
     */
    static final String[] PACKAGES = {"activities", "Appointment", "tabmodule", "fragments"};

    @Test
    public void start() throws Exception {
        // With no properties set, the default is ActiveUserActivity with no extras, no clicks and
        // no back press.
        String screen = System.getProperty("screen", "ActiveUserActivity");
        Bundle extras = toBundle(new JSONObject(System.getProperty("extras", "{}")));
        Class<?> type = find(screen);
        ClinicServer server = ClinicServer.start();
        // The base URL is set before the screen is built, so anything it requests during setup
        // already uses the server's address.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
        Activity activity;
        // A fragment cannot run alone, so an empty FragmentActivity hosts it, and the extras
        // become its arguments instead of intent extras.
        if (Fragment.class.isAssignableFrom(type)) {
            activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // newInstance needs a public no-argument constructor; a fragment without one fails
            // here, before it is added with commitNow into the content area.
            Fragment fragment = (Fragment) type.newInstance();
            fragment.setArguments(extras);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commitNow();
        } else {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            intent.putExtras(extras);
            // setup takes the activity through create, start and resume before get returns;
            // asSubclass throws if the found class is neither a Fragment nor an Activity.
            activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        }
        settle();
        // An absent or empty property splits into one empty string, which the isEmpty check skips;
        // each name is looked up as an id resource in the app package, and an unknown name
        // resolves to 0, so the click fails.
        for (String click : System.getProperty("click", "").split(",")) {
            if (!click.isEmpty()) {
                activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()))
                        .performClick();
                settle();
            }
        }
        // Boolean.getBoolean is true only when the property's text is true in any case; any other
        // value leaves back unpressed.
        if (Boolean.getBoolean("back")) {
            activity.onBackPressed();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        // The finished mark shows whether a click or back closed the screen.
        System.out.println("== " + screen + (activity.isFinishing() ? " (finished)" : ""));
        print(root);
        // Only the most recent dialog is checked, and only while it still shows; earlier dialogs
        // are not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast text is read from the shadow's field by reflection, and the list covers
            // every toast the application has shown.
            System.out.println("== toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        // Only the first queued started activity is taken, so any later ones go unreported.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("== started " + started.getComponent().getClassName());
        }
        for (ClinicServer.Request request : server.received) {
            System.out.println("== received " + request.action + " " + request.body);
        }
        // The path is relative to the working directory, so the target folder must exist or
        // FileOutputStream throws.
        save(root, "target/" + screen + ".png");
        server.stop();
    }

    /** Runs the main looper until the screen's requests have had time to come back. */
    public static void settle() throws InterruptedException {
        // Each of the 40 rounds runs all due main-looper tasks and then sleeps 50 ms, about 2 s in
        // total, so replies from other threads can be posted. The last idle runs whatever the
        // final sleep let in, and anything slower is missed.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first match across PACKAGES; a screen found in none throws with only its simple
     * name as the message.
     */
    static Class<?> find(String screen) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName("com.selnero.doctor.sixhundredthirtytwo." + pkg + "." + screen);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(screen);
    }

    /**
     * Only JSON integers and booleans keep their type. Longs, doubles, nested objects and arrays
     * are stored as strings through toString, so a nested object arrives as its JSON text, and a
     * JSON null becomes the string null.
     */
    static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /**
     * Depth-first walk that prints every non-empty TextView text, buttons and edit fields included
     * since they extend TextView; a view that is not VISIBLE is skipped with its whole subtree, so
     * INVISIBLE and GONE content never prints.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /**
     * Width and height are held at 1 or more because createBitmap rejects zero sizes, so a root
     * that was never laid out still gives a 1 by 1 image. The quality of 100 has no effect for
     * lossless PNG.
     */
    static void save(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
