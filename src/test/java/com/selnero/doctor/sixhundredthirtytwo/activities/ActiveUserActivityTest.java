/*
 * Exercises the list of signed-in devices against the clinic server. The list loads on open, a
 * row's log out asks the server for an OTP and opens a dialog, and submitting that OTP logs the
 * device out. startServer gives each test its own server and sets the base URL before any activity
 * is built, and stopServer shuts it afterwards. The helpers run in order: open loads the list,
 * askOtp opens the dialog and returns the issued code, and submit types a code and waits out the
 * row animation. Some tests change the server's login data directly to reach other replies.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.stub.ClinicServer;
import com.selnero.doctor.sixhundredthirtytwo.utilities.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.selnero.doctor.sixhundredthirtytwo.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveUserActivityTest {

    /**
     * Replaced in every test by startServer, so login changes made by one test do not carry into
     * the next.
     */
    private ClinicServer server;

    @Before
    public void startServer() throws Exception {
        server = ClinicServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActiveUserActivity open() throws Exception {
        ActiveUserActivity activity = Robolectric.buildActivity(ActiveUserActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Reads a text from the row's view holder; the position must be laid out, or
     * findViewHolderForAdapterPosition returns null and this throws.
     */
    private static String row(ActiveUserActivity activity, int position, int id) {
        return ((TextView) activity.active_user_recycle.findViewHolderForAdapterPosition(position)
                .itemView.findViewById(id)).getText().toString();
    }

    /** Taps the row's log out and waits for the OTP; the server keeps the OTP it issued. */
    private String askOtp(ActiveUserActivity activity, int position) throws Exception {
        activity.active_user_recycle.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.logout).performClick();
        settle();
        // The OTP is looked up by the id of the login at the same position in the server's list,
        // so the adapter must keep the server's order.
        return server.logins.otps.get(server.logins.logins.get(position).id);
    }

    private static void submit(ActiveUserActivity activity, String otp) throws Exception {
        ((EditText) activity.activeUserAdapter.dialog.findViewById(R.id.et_otp)).setText(otp);
        activity.activeUserAdapter.dialog.findViewById(R.id.submit_otp).performClick();
        settle();
        // settle only runs tasks that are already due, while idleFor moves the clock one second so
        // the delayed animation frames run and the row shows its new status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row's change animation
    }

    @Test
    public void listsTheLoginsAndLogsOneOutWithItsOtp() throws Exception {
        ActiveUserActivity activity = open();
        // Three logins are in the sample data; the third one's status is read from the model, not
        // from its row.
        assertEquals(3, activity.activeUserAdapter.getItemCount());
        assertEquals("Samsung Galaxy A52", row(activity, 0, R.id.device_name));
        assertEquals("ACTIVE", row(activity, 0, R.id.login_status));
        assertEquals("INACTIVE", activity.activeUserAdapter.feedItemList.get(2).getIs_active());

        String otp = askOtp(activity, 0);
        // The first login's id goes out as login_stats_id, which ties the OTP request to that row.
        assertEquals("101", server.requests("send_login_verification_otp").get(0).getString("login_stats_id"));
        assertTrue(activity.activeUserAdapter.dialog.isShowing());

        submit(activity, otp);
        assertEquals(otp, server.requests("logout_from_device").get(0).getString("otp"));
        assertFalse(activity.activeUserAdapter.dialog.isShowing());
        assertEquals("INACTIVE", row(activity, 0, R.id.login_status));
        assertEquals("INACTIVE", server.logins.logins.get(0).status);
    }

    @Test
    public void aWrongOtpShowsTheServersMessageAndKeepsTheLogin() throws Exception {
        ActiveUserActivity activity = open();
        String otp = askOtp(activity, 1);
        // Picks a code that always differs from the issued one, whatever the server generated.
        submit(activity, otp.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the server's message, so the user can try again.
        assertTrue(activity.activeUserAdapter.dialog.isShowing());
        assertEquals("ACTIVE", row(activity, 1, R.id.login_status));
        assertEquals("ACTIVE", server.logins.logins.get(1).status);
    }

    @Test
    public void otherStatusesShowTheServersMessage() throws Exception {
        ActiveUserActivity activity = open();
        // The status changes on the server after the list has loaded, so the row still looks
        // active but the OTP request is refused; no dialog is ever made, so the adapter's dialog
        // stays null.
        server.logins.logins.get(0).status = "INACTIVE";
        askOtp(activity, 0);
        assertEquals("This login is not active", ShadowToast.getTextOfLatestToast());
        assertNull(activity.activeUserAdapter.dialog);

        // With no logins, reopening gets a toast and no adapter at all, not an empty one.
        server.logins.logins.clear();
        activity = open();
        assertEquals("No device found", ShadowToast.getTextOfLatestToast());
        assertNull(activity.active_user_recycle.getAdapter());
    }
}
