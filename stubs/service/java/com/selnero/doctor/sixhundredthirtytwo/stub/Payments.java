/*
 * Stand-in for the clinic web service's payment area: the doctor's wallet balance, SMS credits,
 * cloud storage and bought features. A paid report from the payment screen changes them; a failed
 * one is only received (ClinicServer keeps every request).
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class Payments {

    /** The wallet's balance; a payment may draw on it (wallet_deduct). */
    public volatile double walletBalance = 95;
    public volatile int smsCredits = 200;
    public volatile double storage = 1;
    /** Ids of the app features bought. */
    public final Set<String> features = new LinkedHashSet<>();

    public Payments(ClinicServer server) {
        features.add("3");
        server.on("wallet_get_amount", request ->
                ClinicServer.reply(1, "Wallet balance").put("data", String.valueOf(walletBalance)));
        server.on("recharge_sms", request -> report("recharge_sms", request, "transaction_status"));
        server.on("add_user_payment", request -> report("add_user_payment", request, "transaction_status"));
        server.on("add_annual_payment", request -> report("add_annual_payment", request, "transaction_status"));
        server.on("buy_app_feature", request -> report("buy_app_feature", request, "payment_status"));
        server.on("start_post_visit_chat", request -> report("start_post_visit_chat", request, null));
    }

    /** A paid report (no status field: always paid) takes effect; a failed one changes nothing. */
    private synchronized JSONObject report(String action, JSONObject request, String statusField) throws Exception {
        if (statusField != null && !"SUCCESS".equals(request.optString(statusField))) {
            return ClinicServer.reply(1, "Failed payment recorded; nothing was charged");
        }
        switch (action) {
            case "recharge_sms":
                smsCredits += request.optInt("total_sms");
                storage += request.optDouble("total_storage", 0);
                return ClinicServer.reply(1, "Recharged: " + smsCredits + " SMS, " + storage + " GB storage");
            case "add_user_payment":
                double deduct = Double.parseDouble(request.optString("wallet_deduct", "0"));
                if (deduct > walletBalance) {
                    return ClinicServer.reply(0, "Wallet balance " + walletBalance + " is less than " + deduct);
                }
                walletBalance -= deduct;
                return ClinicServer.reply(1, "Payment of " + request.optDouble("total_price") + " received");
            case "add_annual_payment":
                return ClinicServer.reply(1, "Subscription renewed");
            case "buy_app_feature":
                features.addAll(Arrays.asList(request.optString("feature_id").split(",")));
                features.remove("");
                return ClinicServer.reply(1, "Features bought: " + features);
            default:
                return ClinicServer.reply(1, "Post-visit chat started for appointment " + request.optString("appointment_id"));
        }
    }
}
