/*
 * Collects an order's price and purchase kind from intent extras, runs an Instamojo checkout, and
 * reports the outcome to the server with the command that matches the purchase kind held in
 * recharge_for. Only for the "PAY" kind is the wallet balance fetched; a checkbox then moves that
 * balance into the price by rewriting the shared amount, total_price and balance fields, which the
 * pay button and the report methods read later. A successful checkout first saves the order under
 * the "payment" preferences with pending set to "yes". Any later successful server response resets
 * that record. Because old_balance is set only when the wallet response arrives, wallet use means
 * nothing before that fetch completes.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.AppGlobals;
import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.AppFeatureModel;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_add_annual_payment;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_add_user_payment;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_buy_app_feature;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_recharge_sms;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_start_post_visit_chat;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_wallet_get_amount;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.AppPreferences;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingPaymentActivity extends BaseActivity implements WSEventListener {

    /**
     * Name of the SharedPreferences file that holds the pending-payment record.
     */
    public static final String PAYMENT="payment";

    TextView total_Amount, walletbalance;
    String recharge_for,remark;
    int total_sms;
    String total_storage;
    /**
     * Price currently due at checkout; the wallet checkbox lowers it, and every report command
     * sends it as the price.
     */
    float amount;
    CheckBox radioWallet;
    /**
     * Wallet balance left after the checkbox is applied; it starts at 0 until the wallet response
     * sets it.
     */
    float balance = 0;
    CardView llwallet;
    String intentName, intentEmail;
    /**
     * Wallet amount consumed, computed as old_balance minus balance only when the pay button is
     * pressed.
     */
    float wallet_usage;
    /**
     * total_price mirrors amount and is what checkout charges; old_balance is the fetched wallet
     * balance and is kept so that unchecking can restore it.
     */
    float total_price, old_balance;
    /**
     * Original price from the intent, kept so that each toggle of the checkbox starts again from
     * the full price.
     */
    float old_amount;

    // Variables for Instamojo API
    InstapayListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_payment);

        // Both the price and the SMS count arrive as strings and are parsed here; a missing or
        // non-numeric extra throws before the screen is set up.
        total_sms = Integer.parseInt(getIntent().getStringExtra("total_sms"));
        total_storage = getIntent().getStringExtra("total_storage");
        amount = Float.parseFloat(getIntent().getStringExtra("price"));
        recharge_for = getIntent().getStringExtra("recharge_for");
        remark = getIntent().getStringExtra("remark");
        intentName = getIntent().getStringExtra("name");
        intentEmail = getIntent().getStringExtra("email");

        total_price = amount;
        old_amount = amount;

        CardView button = (CardView) findViewById(R.id.btn_pay);
        total_Amount = (TextView) findViewById(R.id.totalAmount);
        walletbalance = (TextView) findViewById(R.id.walletbalance);
        llwallet = (CardView) findViewById(R.id.llwallet);
        radioWallet = (CheckBox) findViewById(R.id.radioWallet);


        // The wallet card stays hidden in both branches; for "PAY" it becomes visible only once
        // the wallet response shows a positive balance.
        if (recharge_for.equalsIgnoreCase("PAY"))
        {
            llwallet.setVisibility(View.GONE);
            wallet_get_amount();
        }
        else
        {
            llwallet.setVisibility(View.GONE);
        }
        total_Amount.setText(String.valueOf(amount) + "/-");

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For "PAY", a positive price goes to checkout; a zero price covered by the wallet
                // is reported straight to the server, with "wallet" used as the transaction id.
                // Example: price 80 and wallet 100 give total 0 and usage 80, so no checkout runs.
                float total_prize = total_price;
                if(recharge_for.equalsIgnoreCase("PAY")) {
                    wallet_usage = old_balance - balance;
                    if(total_prize>0)
                    {
                        callInstamojoPay(intentEmail,AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(),total_price+"","TEST",intentName);
                    }
                    else if(old_balance>0 && total_prize==0)
                    {
                        add_user_payment("SUCCESS", "wallet", String.valueOf(wallet_usage));
                    }

                } else {
                    // Every kind other than "PAY" always goes through checkout with a fixed
                    // billing email and the stored user name.
                    callInstamojoPay("billing@clinic.example",AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(),total_price+"","TEST",AppPreferences.getInstance(AppSettingPaymentActivity.this).getUserName());
                }

            }
        });

        radioWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applying the wallet never leaves a positive charge below 10. Example: price 105
                // and balance 100 leave a gap of 5, so updated becomes 5 + 5 = 10 and 5 is handed
                // back to the wallet, leaving usage of 95. Price 200 and balance 50 give 150 due
                // and balance 0. Price 80 and balance 100 give 0 due and balance 20.
                if (buttonView.isChecked()) {
                    float updated = old_amount;
                    if (updated > balance) {

                        if (updated-balance>0 && updated-balance<10)
                        {
                            float ten = updated-balance;
                            ten = 10-ten;
                            updated = updated - balance;
                            balance = 0;
                            updated += ten;
                            balance += ten;
                        }
                        else
                        {
                            updated = updated - balance;
                            balance = 0;
                        }
                    } else if (updated <= balance) {
                        balance = balance - updated;
                        updated = 0;
                    }
                    total_Amount.setText("" + updated);
                    walletbalance.setText("" + balance);
                    amount = updated;
                    total_price = amount;
                } else {
                    total_Amount.setText("" + old_amount);
                    walletbalance.setText("" + old_balance);
                    amount = old_amount;
                    total_price = old_amount;
                    balance = old_balance;
                }
            }
        });
    }



    /**
     * Requests the wallet balance; the reply is handled in the "wallet_get_amount" branch of
     * onWSResultEvent.
     */
    public void wallet_get_amount() {
        Util.showProDialog(this);
        Cmd cmd = new CMD_wallet_get_amount();
        WSInteraction httpGet = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        httpGet.execute();
    }


    // Initialize the listener that reports the payment result to the server
    // and closes this screen
    private void initListener() {
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response)
            {
                // Takes the text after the last ':' and returns the part after its first '='. A
                // trailing segment "id=ABC" yields "ABC". A response that lacks '=' in that
                // segment throws here.
                String[] reponseArray = response.split("\\:");
                String payment_id = reponseArray[reponseArray.length-1].split("=")[1];

                // The pending record is committed before the server is told, so the transaction id
                // stays on disk if that report never succeeds.
                SharedPreferences sharedPref = getSharedPreferences(PAYMENT , MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPref.edit();
                editor2.putString("pending", "yes");
                editor2.putString("amount", String.valueOf(amount));
                editor2.putString("recharge_for", recharge_for);
                editor2.putString("transaction_id", payment_id);
                editor2.putString("remark", remark);
                editor2.putString("total_sms", String.valueOf(total_sms));
                editor2.putString("total_storage", String.valueOf(total_storage));
                editor2.putString("wallet_deduct", String.valueOf(wallet_usage));
                editor2.commit();

                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("SUCCESS", payment_id);
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("SUCCESS", payment_id, String.valueOf(wallet_usage));
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("SUCCESS", payment_id);
                }else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    start_post_visit_chat(payment_id);
                }
                else {
                    recharge_sms("SUCCESS", payment_id);
                }
                // finish() runs right after the report request starts, so the server response may
                // arrive after the screen has closed.
                finish();
            }

            @Override
            public void onFailure(int code, String reason)
            {
                // Each failure except "postvisit" is reported with status "FAILURE" and the
                // literal transaction id "FAILED"; for "PAY" the wallet deduction is reported as
                // "0".
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("FAILURE", "FAILED", "0");
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    // a failed post-visit payment is not reported
                } else {
                    recharge_sms("FAILURE", "FAILED");
                }
                Toast.makeText(getApplicationContext(), "Payment Failure", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

    /**
     * The phone and amount parameters are not used as passed: the phone is read again from
     * preferences, and the charged amount comes from the total_price field.
     */
    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername)
    {
        // Stores a numeric code for the purchase kind in a global field, with 4 covering "PAY" and
        // any unrecognised kind.
        if (recharge_for.equalsIgnoreCase("SMS"))
        {
            AppGlobals.razerpaySmsBack = 1;
        }
        else if (recharge_for.equalsIgnoreCase("CLOUD"))
        {
            AppGlobals.razerpaySmsBack = 2;
        }
        else if (recharge_for.equalsIgnoreCase("RENEW"))
        {
            AppGlobals.razerpaySmsBack = 3;
        }
        else if (recharge_for.equalsIgnoreCase("feature")) {
            AppGlobals.razerpaySmsBack = 5;
        }
        else if (recharge_for.equalsIgnoreCase("postvisit")) {
            AppGlobals.razerpaySmsBack = 7;
        }
        else {
            AppGlobals.razerpaySmsBack = 4;
        }

        // The checkout object is registered as a broadcast receiver for its own result action
        // before start is called.
        final InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        this.registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        phone = AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo();
        // A 13-character number has "+91" removed; any other length is replaced by a fixed default
        // number.
        if (phone.length() == 13) {
            phone = phone.replace("+91", "");
        } else {
            phone = "9000000000";
        }

        try {

            pay.put("email", email);
            pay.put("phone", phone);
            if (recharge_for.equalsIgnoreCase("SMS"))
            {
                pay.put("purpose", "603" + "XXX" + "smsbuy");
            }
            else if (recharge_for.equalsIgnoreCase("CLOUD"))
            {
                pay.put("purpose", "603" + "XXX" + "Cloud");
            }
            else if (recharge_for.equalsIgnoreCase("RENEW"))
            {
                pay.put("purpose", "603" + "XXX" + "Subscription");
            }
            else if (recharge_for.equalsIgnoreCase("feature")) {
                pay.put("purpose", "603" + "XXX" + "Feature");
            } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                pay.put("purpose", "603" + "XXX" + "Postvisit");
            } else {
                pay.put("purpose", "603" + "XXX" + "payDocXXX" + remark);
            }
            pay.put("amount", total_price);
            pay.put("name", buyername);
            pay.put("env", "prod");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is rebuilt on every checkout so that it reads the current field values when
        // the result arrives.
        initListener();
        instamojoPay.start(this, pay, listener);
    }


    public void recharge_sms(String status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_recharge_sms();
        cmd.addData("total_price", amount);
        cmd.addData("transaction_status", status);
        // An "SMS" purchase sends the SMS count and zero storage; every other kind reaching here
        // sends the storage value and zero SMS.
        if (recharge_for.equalsIgnoreCase("SMS")) {
            cmd.addData("total_sms", total_sms);
            cmd.addData("total_storage", 0);
        } else {
            cmd.addData("total_storage", total_storage);
            cmd.addData("total_sms", 0);
        }
        cmd.addData("support_admin_id", 0);
        cmd.addData("recharge_by", "APP_ADMIN");
        cmd.addData("recharge_for", recharge_for);
        cmd.addData("transaction_id", transaction_id);
        WSInteraction httpGet = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        httpGet.execute();
    }

    public void add_user_payment(String status, String transaction_id, String wallet_deduct) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_user_payment();
        // Overwrites the global purchase-kind code with 4 whenever a user payment is reported.
        AppGlobals.razerpaySmsBack = 4;
        cmd.addData("transaction_status", status);
        // Reports the full original price by adding the wallet deduction back to the charged
        // amount. Example: 10 charged plus 95 from the wallet gives 105.
        cmd.addData("total_price", amount + Float.parseFloat(wallet_deduct));
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("remark", remark);
        cmd.addData("payment_type", "RAZORPAY");
        cmd.addData("wallet_deduct", wallet_deduct);
        WSInteraction httpGet = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        httpGet.execute();
    }


    public void add_annual_payment(String status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_annual_payment();
        cmd.addData("total_price", amount);
        cmd.addData("payment_by", "APP_ADMIN");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("transaction_status", status);
        WSInteraction httpGet = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        httpGet.execute();
    }


    public void start_post_visit_chat(String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_start_post_visit_chat();
        cmd.addData("fees", amount);
        // For post-visit chat, the remark extra is sent as the appointment id.
        cmd.addData("appointment_id", remark);
        cmd.addData("transaction_id", transaction_id);
        WSInteraction httpGet = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        httpGet.execute();
    }

    public void buy_app_feature(String status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        String feature_id = "";
        ArrayList<AppFeatureModel> temp = new ArrayList<>();
        temp = AppGlobals.getFeature_id_list();
        // Joins the selected feature ids, each followed by a comma. Ids 3 and 8 give "3,8,".
        for (int i = 0; i < temp.size(); i++) {
            feature_id = feature_id + temp.get(i).getId() + ",";
        }
        // The global selection is cleared once the id string is built, whether the status is
        // success or failure.
        AppGlobals.feature_id_list.clear();
        Cmd cmd = new CMD_buy_app_feature();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("feature_id", feature_id);
        cmd.addData("payment_status", status);
        WSInteraction httpGet = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        httpGet.execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        // Both progress dialogs are dismissed, because the report methods open one with the
        // application context and the wallet fetch opens one with this activity.
        Util.dimissProDialog();
        Util.dimissProDialog1();

        // Any successful response clears the pending record, including the wallet balance fetch.
        if (nResponse.isSuccess())
        {

            SharedPreferences sharedPref = getSharedPreferences(PAYMENT , MODE_PRIVATE);
            SharedPreferences.Editor editor2 = sharedPref.edit();
            editor2.putString("pending", "no");
            editor2.putString("amount", "");
            editor2.putString("recharge_for", "");
            editor2.putString("transaction_id", "");
            editor2.putString("remark", "");
            editor2.putString("total_sms", "");
            editor2.putString("total_storage", "");
            editor2.putString("wallet_deduct", "");
            editor2.commit();

        }
        // The action is checked whether or not the call succeeded, so a failed report still shows
        // its message and closes the screen.
        if (nResponse.action.equals("recharge_sms")) {
            Toast.makeText(this, "" + nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (nResponse.action.equals("add_annual_payment")) {
            Toast.makeText(this, "" + nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (nResponse.action.equals("start_post_visit_chat")) {
            Toast.makeText(this, "" + nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (nResponse.action.equals("buy_app_feature")) {
            Toast.makeText(this, "" + nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
        else if (nResponse.action.equals("wallet_get_amount")) {
            try {
                String amount = new JSONObject(nResponse.respStr).getString("data");
                balance = Float.parseFloat(amount);
                old_balance = balance;
                walletbalance.setText("" + balance);
                if (balance > 0) {
                    llwallet.setVisibility(View.VISIBLE);
                } else {
                    llwallet.setVisibility(View.INVISIBLE);
                }
                AppGlobals.wallet_balance = amount;
            } catch (Exception e) {

            }

        }
        else {
            // Actions not matched above, such as "add_user_payment", show the server message and
            // close the screen.
            Toast.makeText(this, "" + nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you want to cancel payment ?");
        builder.setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }
}
