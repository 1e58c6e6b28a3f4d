/*
 * Hosts a category form in a fragment container, choosing by the "PARENT" intent extra. "EDIT"
 * loads the edit fragment with the category id and image, and any other value loads the add form.
 * Back pops the fragment back stack while more than one entry remains. The "ADDS" flow always
 * returns to the appointment settings screen instead, and other flows end with RESULT_OK.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.Appointment.New_Quick_Appointment_Setting;
import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.fragments.AddCategoryFormFragment;
import com.selnero.doctor.sixhundredthirtytwo.fragments.EditCategoryFragment;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

public class AddCategory extends FragmentActivity {

    private TextView head;
    ImageView back;
    int categoryId;
    String imageurl,flag;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_category);
        head = (TextView) findViewById(R.id.head);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Callers must pass "PARENT": the flag is dereferenced here and in onBackPressed without a
        // null check.
        flag=getIntent().getStringExtra("PARENT");
        imageurl=getIntent().getStringExtra("IMAGE");
        // A missing "ID" reads as 0.
        categoryId=getIntent().getIntExtra("ID",0);
        Util.hideKeyBordOnStartup(AddCategory.this);
        if(flag.equalsIgnoreCase("EDIT")){
            init();
        }
        else
            initialize();
    }

    private void initialize() {
        Util.statusBarColorChange(AddCategory.this);

        AddCategoryFormFragment frag = new AddCategoryFormFragment();
        Util.loadFragment(AddCategory.this, R.id.addcategoryFragContainer, frag, true);

    }

    private void init() {
        Util.statusBarColorChange(AddCategory.this);
        EditCategoryFragment frag = new EditCategoryFragment();
        // The edit fragment gets its id and image URL through its arguments bundle.
        Bundle bundle=new Bundle();
        bundle.putInt("ID",categoryId);
        bundle.putString("IMAGE",imageurl);
        frag.setArguments(bundle);
        Util.loadFragment(AddCategory.this, R.id.addcategoryFragContainer, frag, true);
    }


    @Override
    public void onBackPressed() {
        // With more than one fragment on the back stack, back pops one. The exception is "ADDS",
        // which always returns to the appointment settings screen (New_Quick_Appointment_Setting).
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (flag.equalsIgnoreCase("ADDS")) {
                Intent intent = new Intent(this, New_Quick_Appointment_Setting.class);
                // CLEAR_TOP removes the activities above an existing New_Quick_Appointment_Setting
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The activity is finished before the pop, so this activity closes in the "ADDS"
                // case even though fragments remain.
                finish();
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            if (flag.equalsIgnoreCase("ADDS")) {
                Intent intent = new Intent(this, New_Quick_Appointment_Setting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                super.onBackPressed();
            } else {
                // With one or no back-stack entries, a non-"ADDS" flow reports RESULT_OK to
                // whoever started this activity for a result.
                setResult(Activity.RESULT_OK);
                finish();
                super.onBackPressed();
            }
        }
    }


    public void setActionBarTitle(String title) {
        // Writes into the layout's own header TextView, which serves as the screen title on this
        // FragmentActivity.
        head.setText(title);
    }
}
