package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's base screen: an AppCompatActivity, so that its screens have the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
