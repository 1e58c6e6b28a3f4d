/*
 * Checks that the about screen fills its four texts from the JSON in the value extra and closes
 * from its back button, and that a value without the main text opens with that text empty.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.content.Intent;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheContactDetailsAndClosesOnBack() {
        // The main text carries a bold tag, and the expected text has none, which shows the markup
        // is rendered rather than shown raw.
        Intent intent = new Intent().putExtra("value", "{\"contactus_text\":\"<b>Clinic</b> hours\","
                + "\"phone\":\"98765 43210\",\"address\":\"12 Main Road\",\"email\":\"desk@clinic.test\"}");
        ActivityController<AboutActivity> controller =
                Robolectric.buildActivity(AboutActivity.class, intent).setup();
        AboutActivity activity = controller.get();

        assertEquals("Clinic hours", text(activity, R.id.txtProfile));
        assertEquals("98765 43210", text(activity, R.id.phone));
        assertEquals("12 Main Road", text(activity, R.id.address));
        assertEquals("desk@clinic.test", text(activity, R.id.email));

        // setup has already resumed the activity, so isFinishing reflects the click at once.
        activity.findViewById(R.id.imgBtnProfileBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithAnEmptyMainTextWhenTheValueLacksIt() {
        // A value without contactus_text must still open, and the view must show an empty string,
        // neither a crash nor the word null.
        Intent intent = new Intent().putExtra("value", "{\"phone\":\"98765 43210\"}");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("", text(activity, R.id.txtProfile));
    }

    private static String text(AboutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
