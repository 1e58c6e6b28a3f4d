/*
 * Covers the category form in the three modes set by the PARENT extra. LIST opens it to add, EDIT
 * loads the category whose ID and IMAGE address are passed, and ADDS changes where back leads.
 * Saves go to the clinic server, and the tests read the server's category list both to get the new
 * id and to check what was stored. open builds the activity and settles so loads finish; save
 * types a name, presses the given button and settles.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.Appointment.New_Quick_Appointment_Setting;
import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.Start;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCategoryTest {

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

    @Test
    public void addedAndEditedCategoriesShowOnALaterLoad() throws Exception {
        AddCategory add = open("LIST", 0, "");
        assertEquals("Add Category", text(add, R.id.head));
        // Saving a new category closes the form with RESULT_OK for the caller.
        save(add, R.id.btn_save_category, "Dental");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new category is the fourth entry after the three sample ones, and its server id
        // drives the edit that follows.
        int id = server.categories.categories.get(3).getInt("category_id");

        // The image comes from its address on the service; one that answers no image keeps the placeholder.
        AddCategory edit = open("EDIT", id, server.categories.categories.get(1).getString("category_image"));
        assertEquals("Edit Category", text(edit, R.id.head));
        Bitmap image = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_category)).getDrawable()).getBitmap();
        // The 16-pixel width and the centre pixel's colour confirm that the image served at that
        // address was loaded.
        assertEquals(16, image.getWidth());
        assertEquals(Color.rgb(0, 150, 136), image.getPixel(8, 8));
        assertEquals("Dental", text(edit, R.id.et_category_name));
        save(edit, R.id.btn_update_category, "Dental care");
        // The update confirms with a toast before finishing.
        assertEquals("Category updated", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        // A third load with the same id shows that the new name was stored on the server and read
        // back from it.
        AddCategory again = open("EDIT", id, server.baseUrl() + "none.png");
        assertEquals("Dental care", text(again, R.id.et_category_name));
        assertFalse(((ImageView) again.findViewById(R.id.img_category)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void emptyNameIsRefusedAndTheFormStays() throws Exception {
        AddCategory add = open("LIST", 0, "");
        // A name made only of spaces is refused like an empty one: a toast, no request, and the
        // server keeps its three entries.
        save(add, R.id.btn_save_category, "  ");
        assertEquals("Enter the category name", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(3, server.categories.categories.size());
    }

    @Test
    public void backFromAddsReturnsToTheAppointmentSettings() throws Exception {
        AddCategory add = open("ADDS", 0, "");
        add.findViewById(R.id.back).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(New_Quick_Appointment_Setting.class.getName(), next.getComponent().getClassName());
        // getFlags must equal CLEAR_TOP exactly, so adding any other flag to this intent breaks
        // the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(add.isFinishing());
    }

    /**
     * ID and IMAGE are always sent, as 0 and empty text for LIST and ADDS.
     */
    private AddCategory open(String parent, int id, String image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCategory.class)
                .putExtra("PARENT", parent).putExtra("ID", id).putExtra("IMAGE", image);
        AddCategory activity = Robolectric.buildActivity(AddCategory.class, intent).setup().get();
        Start.settle();
        return activity;
    }

    private static void save(Activity activity, int button, String name) throws Exception {
        ((EditText) activity.findViewById(R.id.et_category_name)).setText(name);
        activity.findViewById(button).performClick();
        Start.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
