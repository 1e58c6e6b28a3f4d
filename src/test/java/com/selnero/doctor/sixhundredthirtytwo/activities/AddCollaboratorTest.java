/*
 * Tests the collaborator screen for the channel given in the ID extra. The screen lists the
 * channel's collaborators from the server, adds one through a dialog either by a typed number or
 * by a contact picked from the phone book, and removes rows. Phones is registered as the contacts
 * provider so a picked contact can be read without a device, and startServer points the app at a
 * new server for each test. open builds and settles the screen, and openDialog taps the add button
 * and returns the newest dialog. The tests then check the server's recorded requests and the list
 * adapter's count.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.selnero.doctor.sixhundredthirtytwo.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCollaboratorTest {

    /** The phone book the contact picker reads from: one phone row. */
    public static class Phones extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, the selection and the row id in the uri, so any query returns
         * this same single row.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{"+91 98456 78903", "Farhan Ali"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ClinicServer server;

    @Before
    public void startServer() throws Exception {
        server = ClinicServer.start();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static AddCollaborator open(int channel) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCollaborator.class).putExtra("ID", channel);
        AddCollaborator activity = Robolectric.buildActivity(AddCollaborator.class, intent).setup().get();
        settle();
        return activity;
    }

    private static ListView list(AddCollaborator activity) {
        return (ListView) activity.findViewById(R.id.lvCollaborator);
    }

    private static Dialog openDialog(AddCollaborator activity) {
        activity.findViewById(R.id.add_collaboator).performClick();
        // Returns whichever dialog was shown last, so this relies on the click opening its dialog
        // at once.
        return ShadowDialog.getLatestDialog();
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void listsAddsByTypedNumberAndRemovesARow() throws Exception {
        AddCollaborator activity = open(1);
        // Channel 1 starts with two collaborators in the server's sample data.
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Dr. Asha Rao", ((TextView) list(activity).getChildAt(0).findViewById(R.id.col_name)).getText());

        Dialog dialog = openDialog(activity);
        ((EditText) dialog.findViewById(R.id.et_contact)).setText("9834567892");
        dialog.findViewById(R.id.addascollaborator).performClick();
        // settle waits for the request and for the list to reload, after which the count goes from
        // two to three.
        settle();
        JSONObject sent = server.requests("send_collaborator_request").get(0);
        assertEquals(1, sent.getInt("channel_id"));
        assertEquals("9834567892", sent.getString("col_mobile"));
        assertEquals(3, list(activity).getAdapter().getCount());

        // Only one looper idle runs before the count check, so the row leaves the adapter without
        // waiting on a server reply, and the second sample collaborator moves to the top.
        list(activity).getChildAt(0).findViewById(R.id.remove_collaborator).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Dr. Vikram Shah", ((TextView) list(activity).getChildAt(0).findViewById(R.id.col_name)).getText());
    }

    @Test
    public void aPickedContactLosesItsPlus91AndShowsTheAddButton() throws Exception {
        // Registered under the contacts authority before the activity starts, so the picked Uri is
        // answered by Phones.
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        AddCollaborator activity = open(1);
        Dialog dialog = openDialog(activity);
        ((EditText) dialog.findViewById(R.id.et_contact)).setText("98765");
        assertEquals(View.VISIBLE, visibility(dialog, R.id.selectfromcontact));
        assertEquals(View.GONE, visibility(dialog, R.id.addascollaborator));

        dialog.findViewById(R.id.selectfromcontact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The Uri names row 7, but Phones answers every row the same way. The number that comes
        // back, +91 98456 78903, must land as the ten digits 9845678903, and the add button then
        // shows.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        assertEquals("9845678903", ((EditText) dialog.findViewById(R.id.et_contact)).getText().toString());
        assertEquals(View.GONE, visibility(dialog, R.id.selectfromcontact));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.addascollaborator));
    }

    @Test
    public void aRefusedRequestChangesNothingAndAnEmptyChannelSaysSo() throws Exception {
        AddCollaborator activity = open(1);
        // Calls the request method directly, without the dialog; the server refuses this number,
        // so neither the list nor the server's channel 1 grows from two.
        activity.sendcollaboratorrequest("9812345670");
        settle();
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(2, server.collaborators.channels.get(1).size());

        // Channel 2 has no collaborators, so the empty-list text is shown.
        activity = open(2);
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoCollaborator).getVisibility());
    }
}
