/*
 * Drives the quick-appointment settings screen, which lists the clinic's addresses, each with its
 * time ranges, and the days of the week. The tests edit ranges with the add and remove buttons and
 * the time picker dialog, tick addresses and days, and save. They then check both the activity's
 * models and the JSON body the ClinicServer received. They also check that edits still reach the
 * right address after the list has scrolled, and the adapter's conversions between 12- and 24-hour
 * times.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.stub.ClinicServer;
import com.selnero.doctor.sixhundredthirtytwo.stub.QuickAppointments;
import com.selnero.doctor.sixhundredthirtytwo.utilities.AppPreferences;

import org.json.JSONArray;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class New_Quick_Appointment_SettingTest {

    private ClinicServer server;
    private New_Quick_Appointment_Setting activity;

    @Before
    public void open() throws Exception {
        server = ClinicServer.start();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
        activity = Robolectric.buildActivity(New_Quick_Appointment_Setting.class).setup().get();
        New_Quick_Book_AppointmentTest.settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static View row(View parent, int recycler, int position) {
        // Idling the main looper for 50 ms lets a list, nested ones included, lay out rows for its
        // latest data before its view holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((RecyclerView) parent.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void editsRangesTicksAndDaysAndSavesWhatTheModelsHold() throws Exception {
        View root = activity.getWindow().getDecorView();
        View clinic = row(root, R.id.address_recycler, 0);
        View lake = row(root, R.id.address_recycler, 1);
        assertEquals("Lake View Hospital", text(lake, R.id.address));

        // The first range's button adds a range. The new row takes the default 05:00 AM to 05:00
        // PM and shows "-", a button that removes its own row.
        row(clinic, R.id.show_time_recycler, 0).findViewById(R.id.add_time_listner).performClick();
        View added = row(clinic, R.id.show_time_recycler, 1);
        assertEquals("05:00 AM", text(added, R.id.from_time));
        assertEquals("05:00 PM", text(added, R.id.to_time));
        assertEquals("-", text(added, R.id.add_time));
        row(clinic, R.id.show_time_recycler, 0).findViewById(R.id.add_time_listner).performClick();
        assertEquals(3, activity.address_list.get(0).getTime_array_list().size());
        // The ranges were [original, added, added]; removing row 1 leaves the original and the
        // second added one.
        row(clinic, R.id.show_time_recycler, 1).findViewById(R.id.add_time_listner).performClick();
        assertEquals(2, ((RecyclerView) clinic.findViewById(R.id.show_time_recycler)).getAdapter().getItemCount());

        // The picker writes 13:07 as it turns; Cancel puts back the row and its model, Set keeps the picked time.
        TextView to = (TextView) row(clinic, R.id.show_time_recycler, 1).findViewById(R.id.to_time);
        to.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.simpleTimePicker);
        // The dialog opens on the row's current hour, 17 for 05:00 PM.
        assertEquals(17, (int) picker.getCurrentHour());
        picker.setCurrentHour(13);
        picker.setCurrentMinute(7);
        assertEquals("01:07 PM", to.getText().toString());
        dialog.findViewById(R.id.cancel_time).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("05:00 PM", to.getText().toString());
        TextView from = (TextView) row(clinic, R.id.show_time_recycler, 0).findViewById(R.id.from_time);
        from.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.simpleTimePicker)).setCurrentHour(11);
        dialog.findViewById(R.id.cancel_time).performClick();
        // Cancel on a from time restores 10:00 AM and leaves the same row's to time, 12:00 PM,
        // untouched.
        assertEquals("10:00 AM", from.getText().toString());
        assertEquals("12:00 PM", text(row(clinic, R.id.show_time_recycler, 0), R.id.to_time));
        from.performClick();
        dialog = ShadowDialog.getLatestDialog();
        picker = (TimePicker) dialog.findViewById(R.id.simpleTimePicker);
        // Reopened after a cancel, the picker starts at 10, which shows the model was put back
        // too, not just the text.
        assertEquals(10, (int) picker.getCurrentHour());
        picker.setCurrentHour(9);
        dialog.findViewById(R.id.set_time).performClick();
        // Set keeps 09:00 AM, and the other row's 05:00 PM is unchanged, so the edit reached only
        // the row the dialog was opened from.
        assertEquals("09:00 AM", text(row(clinic, R.id.show_time_recycler, 0), R.id.from_time));
        assertEquals("05:00 PM", text(row(clinic, R.id.show_time_recycler, 1), R.id.to_time));

        lake.findViewById(R.id.address_checked).performClick();
        assertEquals("YES", activity.address_list.get(1).getTag_selected());
        // Day taps are independent: tapping day 6 and then day 0 leaves day 6 at YES and day 0 at
        // NO, not a single choice.
        row(root, R.id.day_recycler, 6).performClick();
        row(root, R.id.day_recycler, 0).performClick();
        assertEquals("YES", activity.day_list.get(6).getSelected_date());
        assertEquals("NO", activity.day_list.get(0).getSelected_date());

        activity.findViewById(R.id.save).performClick();
        New_Quick_Book_AppointmentTest.settle();
        JSONObject sent = server.requests("new_save_doctor_appointment_setting").get(0);
        // The first address saves the edited original range, 09:00 AM to 12:00 PM, and then the
        // remaining added range, 05:00 AM to 05:00 PM, in list order.
        assertEquals("[{\"from_time\":\"09:00 AM\",\"to_time\":\"12:00 PM\"},{\"from_time\":\"05:00 AM\",\"to_time\":\"05:00 PM\"}]",
                sent.getJSONArray("address_list").getJSONObject(0).getJSONArray("time_list").toString());
        assertEquals("YES", sent.getJSONArray("address_list").getJSONObject(1).getString("is_selected"));
        assertEquals("NO", sent.getJSONArray("day_list").getJSONObject(0).getString("is_selected"));
        assertEquals("YES", sent.getJSONArray("day_list").getJSONObject(6).getString("is_selected"));
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsAndRemovesRangesAfterTheListHasScrolled() throws Exception {
        // Adds wards 3 to 8 with two ranges each, so the list holds eight addresses and Ward 8
        // sits at position 7, which the test scrolls to.
        for (int i = 3; i <= 8; i++) {
            server.quickAppointments.addresses.add(new QuickAppointments.Address("Ward " + i, true, "08:00 AM", "09:00 AM", "06:00 PM", "07:00 PM"));
        }
        // A second activity is built so that it loads the enlarged address list; the one from
        // open() loaded the original list.
        activity = Robolectric.buildActivity(New_Quick_Appointment_Setting.class).setup().get();
        New_Quick_Book_AppointmentTest.settle();
        RecyclerView addresses = activity.findViewById(R.id.address_recycler);
        addresses.scrollToPosition(7);
        View ward8 = row(addresses, R.id.address_recycler, 7);
        // Range row 1 of Ward 8 is not its first, so its button removes that range and leaves one.
        row(ward8, R.id.show_time_recycler, 1).findViewById(R.id.add_time_listner).performClick();
        assertEquals(1, ((RecyclerView) row(addresses, R.id.address_recycler, 7).findViewById(R.id.show_time_recycler)).getChildCount());
        addresses.scrollToPosition(0);
        View clinic = row(addresses, R.id.address_recycler, 0);
        // After scrolling back, the add button on the clinic's first range still adds to the
        // clinic, with the default 05:00 AM start.
        row(clinic, R.id.show_time_recycler, 0).findViewById(R.id.add_time_listner).performClick();
        assertEquals("05:00 AM", text(row(clinic, R.id.show_time_recycler, 1), R.id.from_time));

        activity.findViewById(R.id.save).performClick();
        New_Quick_Book_AppointmentTest.settle();
        JSONArray sent = server.requests("new_save_doctor_appointment_setting").get(0).getJSONArray("address_list");
        // Index 0 now has two ranges and index 7 has one, and the server's own record of Ward 8
        // also holds one range.
        assertEquals(2, sent.getJSONObject(0).getJSONArray("time_list").length());
        assertEquals(1, sent.getJSONObject(7).getJSONArray("time_list").length());
        assertEquals(1, server.quickAppointments.addresses.get(7).ranges.size());
    }

    @Test
    public void convertsBetween12And24HourTimes() {
        // The adapter is built with null arguments; only its conversion methods are called.
        New_Quick_Appointment_Setting_Address_Time_Adapter adapter =
                new New_Quick_Appointment_Setting_Address_Time_Adapter(activity, null, 0, activity, null);
        // converttoampm maps hour 0 to 12 AM, 12 to 12 PM and 13 to 01 PM, padding hour and minute
        // to two digits.
        assertEquals("12:05 AM", adapter.converttoampm(null, 0, 5));
        assertEquals("09:05 AM", adapter.converttoampm(null, 9, 5));
        assertEquals("12:30 PM", adapter.converttoampm(null, 12, 30));
        assertEquals("01:07 PM", adapter.converttoampm(null, 13, 7));
        // setHour goes the other way: "12:30 AM" gives "0", "09:15 AM" keeps "09", 12 PM stays
        // "12" and 01 PM gives "13"; setMin returns the minute part.
        assertEquals("0", adapter.setHour("12:30 AM"));
        assertEquals("09", adapter.setHour("09:15 AM"));
        assertEquals("12", adapter.setHour("12:00 PM"));
        assertEquals("13", adapter.setHour("01:45 PM"));
        assertEquals("05", adapter.setMin("09:05 AM"));
    }
}
