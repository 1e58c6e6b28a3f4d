/*
 * Robolectric tests that open TabPrescriptionFragment for a patient against a local ClinicServer
 * and check what the server received and which toast appeared last. Before each test a new server
 * starts and its base URL goes into AppPreferences, and after each test it stops. open() attaches
 * the fragment to a bare FragmentActivity and waits for loading to finish. The tests then drive
 * the expandable vaccine list and the vitals RecyclerView through check() and vital(), which find
 * the row views at a given position.
 */
package com.selnero.doctor.sixhundredthirtytwo.tabmodule;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.Start;
import com.selnero.doctor.sixhundredthirtytwo.stub.ClinicServer;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test gets a tall screen unless it overrides this, as the first test does with a 320 by 470
 * dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TabPrescriptionFragmentTest {

    private ClinicServer server;

    @Before
    public void startServer() throws Exception {
        server = ClinicServer.start();
        // This runs in @Before, so the URL already points at this test's server when open()
        // creates the fragment.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void ticksDosesAndSendsThemWithTheTypedVitals() throws Exception {
        // Adds vitals 4 to 10 to patient 1, so i = 4 gives vital_id "14" and patient_vital_id
        // "104". The later check for 10 saved vitals means the server already holds three vitals
        // for this patient.
        for (int i = 4; i <= 10; i++) {
            server.prescriptions.vitals.get("1").put(new JSONObject().put("vital_id", "" + (10 + i))
                    .put("vital_name", "Vital " + i).put("vital_unit", "").put("patient_vital_id", "" + (100 + i)));
        }
        TabPrescriptionFragment fragment = open("1");
        // With 10 vitals both lists keep part of the height and Save stays wholly on the screen.
        assertTrue(fragment.tab_vitals_list.getHeight() > 0);
        // Both lists keep a nonzero height, so neither list pushes the other one off the small
        // screen.
        assertTrue(fragment.vaccine_list.getHeight() > 0);
        Rect shown = new Rect();
        fragment.save_prescription.getGlobalVisibleRect(shown);
        // The visible part equals the full height only when no edge of the screen clips Save.
        assertEquals(fragment.save_prescription.getHeight(), shown.height());
        assertEquals(2, fragment.vaccine_list.getExpandableListAdapter().getGroupCount());

        // The second group ("6 Weeks") expands from a click on its header.
        fragment.vaccine_list.performItemClick(fragment.vaccine_list.getChildAt(1), 1, 1);
        Start.settle();
        assertTrue(fragment.vaccine_list.isGroupExpanded(1));
        // With group 0 collapsed, flat position 1 is group 1's header and positions 2 and 3 are
        // its two doses. Ticking 2, then 3, then 2 again leaves only the dose at 3.
        check(fragment, 2).performClick();
        check(fragment, 3).performClick();
        check(fragment, 2).performClick();
        assertEquals(1, fragment.vaccine_prescription.size());
        assertEquals("22", fragment.vaccine_prescription.get(0).getId());

        vital(fragment, 0).setText("98");
        vital(fragment, 2).setText("Cough");
        // The free-text vital (id 9) takes text, the others numbers.
        assertEquals(InputType.TYPE_CLASS_TEXT, vital(fragment, 2).getInputType() & InputType.TYPE_MASK_CLASS);
        // The last vital's row scrolls into view when its field takes the focus.
        vital(fragment, 9).requestFocus();
        vital(fragment, 9).setText("Fine");
        // A tap on Save's place on the screen reaches it.
        int[] at = new int[2];
        fragment.save_prescription.getLocationInWindow(at);
        // Sends down and up events through the root view at a point 10 px inside Save. The tap
        // goes through hit-testing instead of performClick, so it fails if another view covers
        // Save.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            fragment.save_prescription.getRootView()
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0));
        }
        Start.settle();

        JSONObject saved = server.prescriptions.saved.get(0);
        assertEquals("[\"22\"]", saved.getJSONArray("vaccine_ids").toString());
        // The array holds every vital in list order: vital 1, which got no text, is sent as "",
        // and each entry carries its patient_vital_id.
        JSONArray vitals = saved.getJSONArray("vital_array");
        assertEquals(10, vitals.length());
        assertEquals("98", vitals.getJSONObject(0).getString("value"));
        assertEquals("101", vitals.getJSONObject(0).getString("patient_vital_id"));
        assertEquals("", vitals.getJSONObject(1).getString("value"));
        assertEquals("Cough", vitals.getJSONObject(2).getString("value"));
        assertEquals("Fine", vitals.getJSONObject(9).getString("value"));
        assertEquals("Prescription saved: 1 dose(s)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noTypedVitalGivesTheEmptyStringAndNothingIsSaved() throws Exception {
        TabPrescriptionFragment fragment = open("1");
        // With no text typed in any field, the adapter's combined output is the empty string.
        assertEquals("", fragment.tabVitalsAdapter.printAllEditTextValues());

        fragment.save_prescription.performClick();
        Start.settle();
        // The request is still sent, with vital_array as "", and the server stores nothing for it.
        assertEquals("", server.requests("save_patient_prescription").get(0).getString("vital_array"));
        assertTrue(server.prescriptions.saved.isEmpty());
        assertEquals("Nothing to prescribe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsItsOwnDoseWithoutChangingThePrescription() throws Exception {
        TabPrescriptionFragment fragment = open("1");
        fragment.vaccine_list.expandGroup(0);
        Start.settle();
        CheckBox first = check(fragment, 1);
        first.performClick();

        // The ticked row's view is rebound to the unticked second dose.
        fragment.tabVaccineAdapter.getRealChildView(0, 1, true, (View) first.getParent(),
                fragment.vaccine_list);
        assertFalse(first.isChecked());
        assertEquals(1, fragment.vaccine_prescription.size());
        assertEquals("11", fragment.vaccine_prescription.get(0).getId());
    }

    @Test
    public void anUnknownPatientShowsTheServiceMessage() throws Exception {
        TabPrescriptionFragment fragment = open("404");
        // For patient "404" the adapter is never created, and the server's message is shown as a
        // toast.
        assertNull(fragment.tabVaccineAdapter);
        assertEquals("No such patient", ShadowToast.getTextOfLatestToast());
    }

    private static TabPrescriptionFragment open(String patientId) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabPrescriptionFragment fragment = new TabPrescriptionFragment();
        Bundle arguments = new Bundle();
        arguments.putString("patient_id", patientId);
        fragment.setArguments(arguments);
        // commitNow attaches the fragment at once, so its views exist before settling.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Start.settle();
        return fragment;
    }

    /** The dose's check box, once the vaccine list has scrolled to its row. */
    private static CheckBox check(TabPrescriptionFragment fragment, int flatPosition) {
        // setSelection scrolls the row into view, and idling the main looper lets that layout run.
        // A ListView keeps views only for visible rows, so the child index is the flat position
        // minus the first visible position.
        fragment.vaccine_list.setSelection(flatPosition);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.vaccine_list.getChildAt(flatPosition - fragment.vaccine_list.getFirstVisiblePosition())
                .findViewById(R.id.vaccine_check);
    }

    private static EditText vital(TabPrescriptionFragment fragment, int position) {
        // findViewHolderForLayoutPosition gives null for a row that is not laid out, which makes
        // this line throw.
        return fragment.tab_vitals_list.findViewHolderForLayoutPosition(position).itemView
                .findViewById(R.id.tab_vitals_value);
    }
}
