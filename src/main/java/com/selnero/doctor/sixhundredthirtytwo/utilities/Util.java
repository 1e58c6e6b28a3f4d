package com.selnero.doctor.sixhundredthirtytwo.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Helpers the screens share: the progress dialog, the keyboard, the status bar, fragments, images.
 */
public class Util {

    private static ProgressDialog proDialog;

    /** Shows the "Please wait" dialog; a dialog needs an activity's window, so other contexts show none. */
    public static void showProDialog(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        dimissProDialog();
        proDialog = new ProgressDialog(context);
        proDialog.setMessage("Please wait...");
        proDialog.setCancelable(false);
        proDialog.show();
    }

    public static void dimissProDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        proDialog = null;
    }

    /** The second progress dialog: no screen opens one, so there is none to dismiss. */
    public static void dimissProDialog1() {
    }

    public static void hideKeyBordOnStartup(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void statusBarColorChange(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.action_bar_color));
    }

    /** Shows the fragment in the container, on the back stack when addToBackStack is set. */
    public static void loadFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commit();
    }

    /**
     * Shows the image at the given path or URI, or at an http(s) address fetched off the main
     * thread; the placeholder stands until then and when there is none or it cannot be read. The
     * view's tag keeps the image last asked for, so that a late fetch does not land on a reused row.
     */
    public static void loadImage(ImageView imageView, String image, int placeholder) {
        imageView.setImageResource(placeholder);
        imageView.setTag(image);
        if (image == null || image.isEmpty()) {
            return;
        }
        if (image.startsWith("http:") || image.startsWith("https:")) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    try (InputStream in = new URL(image).openStream()) {
                        return BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null && image.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        File file = new File(image.startsWith("file:") ? Uri.parse(image).getPath() : image);
        if (file.isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
    }
}
