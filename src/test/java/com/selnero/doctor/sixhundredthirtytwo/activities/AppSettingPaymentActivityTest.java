/*
 * Drives the payment screen for each kind of purchase named in recharge_for and checks what it
 * reports to the clinic server for each outcome. With no shadow, the first test expects every flow
 * to end in Payment Failure. The PaidBilling shadow, applied through Config to a single test,
 * makes billing succeed instead. Ticking the wallet takes part of the price, and a wallet that
 * covers the whole price skips billing. open passes a fixed set of extras in which only the flow
 * and the price change, and it settles so the wallet balance can load.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.Start;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingPaymentActivityTest {

    /** Billing that pays every order: the only way to paid, and only here among the tests. */
    @Implements(InstamojoPay.class)
    public static class PaidBilling {
        /**
         * Replaces start so the listener gets a success reply at once, on the caller's thread, and
         * the test then expects MOJO42 as the reported transaction id.
         */
        @Implementation
        protected void start(Activity activity, JSONObject pay, InstapayListener listener) {
            listener.onSuccess("status=success:orderId=ORD1:txnId=TXN1:paymentId=MOJO42");
        }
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

    @Test
    public void unpaidOrderIsReportedPerFlowAsPaymentFailure() throws Exception {
        // Each row holds the recharge_for value, the action the server should receive and the
        // field carrying the status; the null in the postvisit row means no report is expected.
        String[][] flows = {{"RENEW", "add_annual_payment", "transaction_status"},
                {"PAY", "add_user_payment", "transaction_status"}, {"feature", "buy_app_feature", "payment_status"},
                {"SMS", "recharge_sms", "transaction_status"}, {"postvisit", "start_post_visit_chat", null}};
        for (String[] flow : flows) {
            // Toasts are cleared before each flow, so showedToast sees only that flow's toasts.
            ShadowToast.reset();
            AppSettingPaymentActivity activity = open(flow[0], "250");
            activity.findViewById(R.id.btn_pay).performClick();
            Start.settle();
            assertTrue(flow[0], ShadowToast.showedToast("Payment Failure"));
            assertTrue(activity.isFinishing());
            List<JSONObject> reports = server.requests(flow[1]);
            // The flow name is passed as the assertion message, so a failure shows which flow
            // broke.
            assertEquals(flow[0], flow[2] == null ? 0 : 1, reports.size());
            if (flow[2] != null) {
                assertEquals("FAILURE", reports.get(0).getString(flow[2]));
            }
        }
        // the PAY flow alone reads the wallet
        assertEquals(1, server.requests("wallet_get_amount").size());
    }

    @Test
    public void walletTickLowersThePriceButLeavesAtLeastTenToPay() throws Exception {
        // Each case holds a wallet balance, the expected total and the expected remaining balance.
        // Against a price of 100, a balance of 95 can cover only 90, which leaves the minimum 10
        // to pay and 5 in the wallet; a balance of 30 is used up, which leaves 70 to pay and 0.
        Object[][] cases = {{95, "10.0", "5.0"}, {30, "70.0", "0.0"}};
        for (Object[] wallet : cases) {
            server.payments.walletBalance = (Integer) wallet[0];
            AppSettingPaymentActivity activity = open("PAY", "100");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llwallet).getVisibility());
            activity.findViewById(R.id.radioWallet).performClick();
            assertEquals(wallet[1], text(activity, R.id.totalAmount));
            assertEquals(wallet[2], text(activity, R.id.walletbalance));
            // A second click unticks the wallet and restores the full price and balance, so the
            // toggle must be reversible.
            activity.findViewById(R.id.radioWallet).performClick();
            assertEquals("100.0", text(activity, R.id.totalAmount));
            // The balance is shown as a float, so the integer gets a .0 suffix.
            assertEquals(wallet[0] + ".0", text(activity, R.id.walletbalance));
        }
    }

    @Test
    public void walletThatCoversThePricePaysWithoutBilling() throws Exception {
        // 150 is more than the price of 100, so the wallet pays everything and 50 is left.
        server.payments.walletBalance = 150;
        AppSettingPaymentActivity activity = open("PAY", "100");
        activity.findViewById(R.id.radioWallet).performClick();
        assertEquals("0.0", text(activity, R.id.totalAmount));
        assertEquals("50.0", text(activity, R.id.walletbalance));
        activity.findViewById(R.id.btn_pay).performClick();
        Start.settle();
        // The report names wallet as the transaction id and 100 as the amount deducted, and the
        // server's balance then drops from 150 to 50.
        JSONObject report = server.requests("add_user_payment").get(0);
        assertEquals("SUCCESS", report.getString("transaction_status"));
        assertEquals("wallet", report.getString("transaction_id"));
        assertEquals("100.0", report.getString("wallet_deduct"));
        assertEquals(50, server.payments.walletBalance, 0.001);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void paidOrderIsReportedWithItsPaymentId() throws Exception {
        AppSettingPaymentActivity activity = open("SMS", "250");
        activity.findViewById(R.id.btn_pay).performClick();
        Start.settle();
        JSONObject report = server.requests("recharge_sms").get(0);
        assertEquals("SUCCESS", report.getString("transaction_status"));
        assertEquals("MOJO42", report.getString("transaction_id"));
        assertEquals(700, server.payments.smsCredits);
        // After the report, the pending entry in the PAYMENT preferences must read no.
        assertEquals("no", activity.getSharedPreferences(AppSettingPaymentActivity.PAYMENT, 0).getString("pending", ""));
    }

    @Test
    public void backAsksBeforeCancelling() throws Exception {
        // Back asks for confirmation first: the negative button keeps the screen, and a second
        // back answered with the positive button finishes it.
        AppSettingPaymentActivity activity = open("RENEW", "2400");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel payment ?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private AppSettingPaymentActivity open(String rechargeFor, String price) throws Exception {
        // Only price and recharge_for change between tests; the other extras keep fixed sample
        // values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSettingPaymentActivity.class)
                .putExtra("total_sms", "500").putExtra("total_storage", "0").putExtra("price", price)
                .putExtra("recharge_for", rechargeFor).putExtra("remark", "17")
                .putExtra("name", "Dr Rao").putExtra("email", "rao@clinic.test");
        AppSettingPaymentActivity activity = Robolectric.buildActivity(AppSettingPaymentActivity.class, intent).setup().get();
        Start.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
