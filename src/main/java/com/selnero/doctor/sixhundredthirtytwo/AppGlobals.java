package com.selnero.doctor.sixhundredthirtytwo;

import com.selnero.doctor.sixhundredthirtytwo.datamodels.AppFeatureModel;

import java.util.ArrayList;

/**
 * Values the screens share while the app runs.
 */
public class AppGlobals {

    /** The signed-in user's role in the appointment screens: ADMIN, STAFF or another role. */
    public static String appointment_user_role = "";

    /** The payment flow under way (set by AppSettingPaymentActivity: 1 SMS, 2 CLOUD, 3 RENEW, 4 PAY, 5 feature, 7 postvisit). */
    public static int razerpaySmsBack;

    /** The app features chosen for purchase. */
    public static ArrayList<AppFeatureModel> feature_id_list = new ArrayList<>();

    /** The wallet balance as the server last gave it. */
    public static String wallet_balance = "0";

    public static ArrayList<AppFeatureModel> getFeature_id_list() {
        return feature_id_list;
    }
}
