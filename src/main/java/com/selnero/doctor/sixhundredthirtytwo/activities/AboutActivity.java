/*
 * Shows a contact/about screen filled from a JSON string passed in the launching intent under
 * "value". onCreate binds the views, parses the JSON and puts the contact text, address, phone and
 * email on screen. The layout's back button and the action bar's home item both lead to
 * onBackPressed, which only finishes the activity.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView maintext,address,phone,email;
    private ImageButton imgBtnProfileBack;
    Button url;
    JSONObject jsonObj;
    String mtext,phonetext,addresstxt,emailtxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutactivity);
        maintext= (TextView) findViewById(R.id.txtProfile);
        address= (TextView) findViewById(R.id.address);
        phone= (TextView) findViewById(R.id.phone);
        imgBtnProfileBack = (ImageButton) findViewById(R.id.imgBtnProfileBack);
        email= (TextView) findViewById(R.id.email);
        imgBtnProfileBack.setOnClickListener(this);
        getSupportActionBar().hide();
        try
        {
            // A missing key throws JSONException at that line, so the fields read after it stay
            // null. The catch only logs the error, so the screen is still drawn.
            jsonObj = new JSONObject(getIntent().getStringExtra("value"));
            mtext = jsonObj.getString("contactus_text");
            phonetext=jsonObj.getString("phone");
            addresstxt=jsonObj.getString("address");
            emailtxt=jsonObj.getString("email");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the main text is parsed as HTML. Address, phone and email are shown as plain text.
        // A main text that could not be read shows empty.
        maintext.setText(Html.fromHtml(mtext == null ? "" : mtext));
        address.setText(addresstxt);
        phone.setText(phonetext);
        email.setText(emailtxt);

    }


    private void setActionBar() {
        SpannableString s = new SpannableString("About");
        s.setSpan(new TypefaceSpan("Roboto-Medium.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
    }


    @Override
    public void onClick(View v) {
        // The only id handled is the layout's back button; a click from any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.imgBtnProfileBack:
                onBackPressed();
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = true;
        int id = item.getItemId();
        // android.R.id.home is the action bar's up arrow, and it is handled the same as back.
        // Every other item goes to super.
        if (id == android.R.id.home) {
            onBackPressed();
            return isConsume;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling entirely: the activity just finishes, and super is
        // never called.
        this.finish();
    }

}
