/*
 * Opens the doctor's schedule screen against a ClinicServer and checks its nested lists: days,
 * each with addresses, each with time ranges. It also checks that an empty schedule sets no
 * adapter, and that a schedule entry lacking its addresses ends in an error toast.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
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

import static com.selnero.doctor.sixhundredthirtytwo.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class New_Quick_Appointment_Doctor_Schedule_ActivityTest {

    private ClinicServer server;

    @Before
    public void startServer() throws Exception {
        server = ClinicServer.start();
        // Points the app's requests at this server; it runs before any activity is built, since
        // open() expects the schedule reply to be handled once settle returns.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the activity through its whole start-up, waits with settle until the schedule reply
     * is handled, and returns the list of days.
     */
    private static RecyclerView open() throws Exception {
        New_Quick_Appointment_Doctor_Schedule_Activity activity =
                Robolectric.buildActivity(New_Quick_Appointment_Doctor_Schedule_Activity.class).setup().get();
        settle();
        return (RecyclerView) activity.findViewById(R.id.schedule_list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDatesTheirAddressesAndTimeRanges() throws Exception {
        RecyclerView schedule = open();
        assertEquals(2, schedule.getAdapter().getItemCount());
        View day = schedule.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mon, 04 Mar 2024", text(day, R.id.show_date));
        RecyclerView addresses = (RecyclerView) day.findViewById(R.id.show_address_recycler);
        assertEquals(2, addresses.getAdapter().getItemCount());
        View place = addresses.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("City Clinic, 12 Main Road", text(place, R.id.address));
        RecyclerView times = (RecyclerView) place.findViewById(R.id.show_time_recycler);
        assertEquals(2, times.getAdapter().getItemCount());
        View range = times.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("05:00 PM", text(range, R.id.from_time));
        assertEquals("08:00 PM", text(range, R.id.to_time));
        // The range row's add control is hidden on this screen.
        assertEquals(View.GONE, range.findViewById(R.id.add_time_listner).getVisibility());

        // The second day is read from the adapter's data list, not its views, so the check does
        // not depend on which rows are laid out.
        NewQuickAppointmentModel tuesday = ((New_Quick_Appointment_Schedule_Adapter) schedule.getAdapter()).data.get(1);
        assertEquals("Lake View Hospital, Sector 5", tuesday.getAddress_array_list().get(1).getAddress());
        assertEquals("06:00 PM", tuesday.getAddress_array_list().get(1).getTime_array_list().get(0).getFrom_time());
    }

    @Test
    public void anEmptyScheduleLeavesTheListEmpty() throws Exception {
        server.doctorSchedule.days.clear();
        // With no days in the reply, the list is given no adapter at all rather than an empty one.
        assertNull(open().getAdapter());
    }

    @Test
    public void anEntryWithoutItsAddressesSaysTheScheduleCouldNotBeRead() throws Exception {
        New_Quick_Appointment_Doctor_Schedule_Activity activity = (New_Quick_Appointment_Doctor_Schedule_Activity) open().getContext();
        // The reply goes straight to the activity's handler under the action name of the schedule
        // request; its one day has only a date and no address list to read.
        activity.onWSResultEvent(new NetworkResponse("new_get_doctor_appointment_schedule",
                "{\"status\":\"1\",\"data\":{\"schedule_list\":[{\"date\":\"Mon, 04 Mar 2024\"}]}}", null));
        assertEquals("Could not read the schedule", ShadowToast.getTextOfLatestToast());
    }
}
