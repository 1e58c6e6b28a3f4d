/*
 * Drives the quick booking screen against a ClinicServer through the whole flow: choosing an
 * address, date and time slot, finding a patient by search or filter, picking services and
 * booking. After each step it checks the server's requests and the activity's models. As an admin
 * the screen also blocks and unblocks dates and slots by long press, while another role's long
 * presses do nothing. The settle helper here is also used by the settings test to wait for
 * replies.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.AppGlobals;
import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.Start;
import com.selnero.doctor.sixhundredthirtytwo.stub.ClinicServer;
import com.selnero.doctor.sixhundredthirtytwo.utilities.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class New_Quick_Book_AppointmentTest {

    private ClinicServer server;
    private New_Quick_Book_Appointment activity;

    @Before
    public void open() throws Exception {
        server = ClinicServer.start();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
        // The role is a static global that decides whether blocking is offered, so it is set
        // before the activity is built and cleared after each test so it does not carry into later
        // ones.
        AppGlobals.appointment_user_role = "ADMIN";
        activity = Robolectric.buildActivity(New_Quick_Book_Appointment.class).setup().get();
        settle();
    }

    @After
    public void stopServer() {
        AppGlobals.appointment_user_role = "";
        server.stop();
    }

    /** Lets replies arrive until no request is waiting (each shows the progress dialog until answered). */
    static void settle() throws InterruptedException {
        // Runs up to 250 passes, each idling the looper and then sleeping 20 ms. It returns once
        // no dialog is showing, but never within the first four passes, so a request whose
        // progress dialog has not opened yet is still waited for. After the last pass it returns
        // without failing.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (i > 3 && (dialog == null || !dialog.isShowing())) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private View row(int recycler, int position) {
        // Lets the list lay out the rows of its latest data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((RecyclerView) activity.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private int count(int recycler) {
        return ((RecyclerView) activity.findViewById(recycler)).getAdapter().getItemCount();
    }

    private JSONObject last(String action) {
        // Gives the body of the most recent request of that action, and throws if none was sent.
        List<JSONObject> requests = server.requests(action);
        return requests.get(requests.size() - 1);
    }

    private String date(int position) {
        // Each date entry packs fields separated by "##". The fifth is the form sent as a
        // request's date, as the check after choosing a date shows.
        return activity.date_list.get(position).getDate().split("##")[4];
    }

    @Test
    public void booksASelectedSlotForAPatientFoundBySearchOrFilter() throws Exception {
        assertEquals(2, count(R.id.address_recycler));
        assertEquals(5, count(R.id.date_recycler));
        assertEquals(3, count(R.id.service_recycler));
        // The first filter chip shows its name and patient count, here all three patients.
        assertEquals("ALL - 3", ((TextView) row(R.id.filter_recycler, 0).findViewById(R.id.txttags_selected)).getText().toString());
        assertEquals("11:00 AM", ((TextView) row(R.id.time_slot_recycler, 2).findViewById(R.id.time_slot)).getText().toString());
        assertEquals("3", ((TextView) row(R.id.time_slot_recycler, 2).findViewById(R.id.token_no)).getText().toString());
        // Asha's photo comes from its address on the service; Ravi, with none, keeps the placeholder.
        Start.settle();
        Bitmap photo = ((BitmapDrawable) ((ImageView) row(R.id.recent_patient_recycler, 0).findViewById(R.id.customer_profile)).getDrawable()).getBitmap();
        assertEquals(16, photo.getWidth());
        assertEquals(Color.rgb(0, 150, 136), photo.getPixel(8, 8));
        assertFalse(((ImageView) row(R.id.recent_patient_recycler, 1).findViewById(R.id.customer_profile)).getDrawable() instanceof BitmapDrawable);

        row(R.id.address_recycler, 1).performClick();
        row(R.id.date_recycler, 1).performClick();
        // Choosing an address and a date asks the server for that day's slots, sent with the
        // chosen date and the address text.
        settle();
        assertEquals("YES", activity.address_list.get(1).getTag_selected());
        assertEquals("YES", activity.date_list.get(1).getSelected_date());
        assertEquals(date(1), last("new_get_appointment_time_slot").getString("date"));
        assertEquals("Lake View Hospital", last("new_get_appointment_time_slot").getString("address"));
        assertEquals(3, count(R.id.time_slot_recycler));

        row(R.id.time_slot_recycler, 1).performClick();
        // Each slot's disc keeps its own colour: the selected one light blue, the others white.
        assertEquals(activity.getResources().getColor(R.color.lightnluecolor), token(1));
        assertEquals(activity.getResources().getColor(R.color.white), token(0));
        activity.findViewById(R.id.book_appointment).performClick();
        // Booking needs a patient even when a slot is chosen.
        assertEquals("Please select a patient", ShadowToast.getTextOfLatestToast());

        TextView search = (TextView) activity.findViewById(R.id.search_patient);
        search.setText("RAVI");
        // The list changes only after the search is answered, so waitForPatients polls for it.
        // Matches come from a name given in capitals and from part of a phone number.
        waitForPatients(1);
        search.setText("500003");
        waitForPatients(1);
        assertEquals("Meena Iyer - 9876500003", ((TextView) row(R.id.recent_patient_recycler, 0).findViewById(R.id.customer_name)).getText().toString());
        row(R.id.recent_patient_recycler, 0).performClick();
        row(R.id.service_recycler, 0).performClick();
        row(R.id.service_recycler, 2).performClick();
        activity.findViewById(R.id.book_appointment).performClick();
        settle();
        JSONObject booked = last("new_book_appointment");
        // The request carries patient 103, slot 1's time, 05:30 PM, and the names of services 0
        // and 2 in list order.
        assertEquals("103", booked.getString("customer_id"));
        assertEquals("05:30 PM", booked.getString("slot"));
        assertEquals("[\"Consultation\",\"Vaccination\"]", booked.getJSONArray("service_list").toString());
        // After booking, the slot is BOOKED and no slot stays selected, so a second booking first
        // asks for a slot.
        assertEquals("BOOKED", activity.slot_list.get(1).getStatus());
        activity.findViewById(R.id.book_appointment).performClick();
        assertEquals("Please select a time slot", ShadowToast.getTextOfLatestToast());

        // A booked slot is refused by the service, whose message is shown.
        row(R.id.time_slot_recycler, 1).performClick();
        activity.findViewById(R.id.book_appointment).performClick();
        settle();
        assertEquals("This slot is not available", ShadowToast.getTextOfLatestToast());

        // With the search emptied, tapping the second chip sends filter MALE, and the list shows
        // the one patient returned.
        search.setText("");
        row(R.id.filter_recycler, 1).performClick();
        settle();
        assertEquals("MALE", last("new_get_recent_patient_list").getString("filter"));
        assertEquals(1, count(R.id.recent_patient_recycler));
    }

    private int token(int position) {
        // Reads the fill colour of a slot's token disc, which is a GradientDrawable background.
        return ((GradientDrawable) row(R.id.time_slot_recycler, position).findViewById(R.id.token_no).getBackground()).getColor().getDefaultColor();
    }

    private void waitForPatients(int expected) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, idling the main looper each time, then asserts; a
        // count that never arrives fails the test instead of hanging it.
        for (int i = 0; i < 100 && count(R.id.recent_patient_recycler) != expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, count(R.id.recent_patient_recycler));
    }

    @Test
    public void adminBlocksAndUnblocksADateAndSlots() throws Exception {
        // A long press on a date sends a block request whose is_blocked holds the date's state
        // before the change, NO here. The date then becomes YES both locally and on the server,
        // and a second long press reverses it.
        assertTrue(row(R.id.date_recycler, 2).performLongClick());
        settle();
        assertEquals("NO", last("new_block_appointment").getString("is_blocked"));
        assertTrue(server.quickAppointments.blockedDates.contains(date(2)));
        assertEquals("YES", activity.date_list.get(2).getIs_date_blocked());
        row(R.id.date_recycler, 2).performLongClick();
        settle();
        assertTrue(server.quickAppointments.blockedDates.isEmpty());
        assertEquals("NO", activity.date_list.get(2).getIs_date_blocked());

        // A long press marks a slot and starts marking; taps then mark or clear more.
        assertTrue(row(R.id.time_slot_recycler, 0).performLongClick());
        assertEquals(View.VISIBLE, activity.save_click.getVisibility());
        row(R.id.time_slot_recycler, 3).performClick();
        row(R.id.time_slot_recycler, 2).performClick();
        row(R.id.time_slot_recycler, 2).performClick();
        activity.save_click.performClick();
        settle();
        // Slots 0 and 3 are sent. Slot 2 was tapped twice, marked and then cleared, so it is left
        // out and stays AVAILABLE.
        assertEquals("[\"10:00 AM\",\"11:30 AM\"]", last("new_block_appointment").getJSONArray("slot_list").toString());
        assertEquals("BLOCKED", activity.slot_list.get(3).getStatus());
        assertEquals("AVAILABLE", activity.slot_list.get(2).getStatus());
        // Saving ends marking mode and hides the save button.
        assertEquals(View.GONE, activity.save_click.getVisibility());

        // Blocked slots cannot be booked; marked again, they are unblocked.
        row(R.id.time_slot_recycler, 0).performLongClick();
        row(R.id.time_slot_recycler, 3).performClick();
        activity.save_click.performClick();
        settle();
        // Marking the blocked slots 0 and 3 sends is_blocked YES, their state before the change,
        // which unblocks both.
        assertEquals("YES", last("new_block_appointment").getString("is_blocked"));
        assertEquals("AVAILABLE", activity.slot_list.get(0).getStatus());
        assertTrue(server.quickAppointments.blockedSlots.isEmpty());
    }

    @Test
    public void otherRolesCannotBlock() throws Exception {
        AppGlobals.appointment_user_role = "DOCTOR";
        // A new activity is built after the role changes, since the one from open() was built as
        // ADMIN.
        activity = Robolectric.buildActivity(New_Quick_Book_Appointment.class).setup().get();
        settle();
        // The long presses return false, so they were not handled, and marking mode never starts.
        assertFalse(row(R.id.date_recycler, 1).performLongClick());
        assertFalse(row(R.id.time_slot_recycler, 1).performLongClick());
        assertEquals(View.GONE, activity.save_click.getVisibility());
        assertFalse(activity.is_long_press_for_slot_block);
        settle();
        // Waiting first means a block request sent late would still be seen.
        assertTrue(server.requests("new_block_appointment").isEmpty());
    }
}
