package com.selnero.doctor.sixhundredthirtytwo.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnero.doctor.sixhundredthirtytwo.R;

/**
 * The signed-in user's details and the web service's base URL (R.string.base_url unless set here).
 */
public class AppPreferences {

    private static AppPreferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public String getBaseUrl() {
        return preferences.getString("base_url", context.getString(R.string.base_url));
    }

    public void setBaseUrl(String baseUrl) {
        preferences.edit().putString("base_url", baseUrl).apply();
    }

    public String getMobileNo() {
        return preferences.getString("mobile_no", "");
    }

    public String getUserName() {
        return preferences.getString("user_name", "");
    }
}
