/*
 * Lists the devices logged into the account and lets the user log one out after OTP verification.
 * All three requests go through WSInteraction with this activity as the listener, and
 * onWSResultEvent dispatches each reply by its action name. The device-list reply creates the
 * adapter, and the OTP and logout replies reach back into that adapter (generateOTP, its dialog
 * and feedItemList), so both depend on the list having loaded first. The position field carries
 * the row index from a logout request to its reply.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.adapters.ActiveUserAdapter;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.ActiveUser;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_get_login_device_list;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_logout_from_device;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_send_login_verification_otp;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveUserActivity extends BaseActivity implements WSEventListener {

    RecyclerView active_user_recycle;
    ImageView back;
    ArrayList<ActiveUser> activeUserArrayList;
    ActiveUserAdapter activeUserAdapter;
    /**
     * Row index of the pending logout, set before the request is sent and read when its reply
     * arrives. A second logout started before the first reply returns overwrites it.
     */
    int position;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_user_layout);
        // The layout has its own header with back.
        getSupportActionBar().hide();
        back = (ImageView) findViewById(R.id.back);
        active_user_recycle = (RecyclerView) findViewById(R.id.active_user_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        active_user_recycle.setLayoutManager(layoutManager);

        get_login_device_list();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void get_login_device_list() {
        Util.showProDialog(ActiveUserActivity.this);
        // ANDROID_ID is the per-device identifier from Settings.Secure; it goes to the server as
        // device_id.
        String unique_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Cmd cmd = new CMD_get_login_device_list();
        cmd.addData("device_id", unique_id);
        // A null response class leaves the body as the raw string in respStr, which
        // onWSResultEvent parses by hand.
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    public void send_login_verification_otp(String login_stats_id) {
        Util.showProDialog(ActiveUserActivity.this);
        Cmd cmd = new CMD_send_login_verification_otp();
        cmd.addData("login_stats_id", login_stats_id);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();

    }

    public void logout_from_device(String login_stats_id, String otp, int position) {
        Util.showProDialog(ActiveUserActivity.this);
        // Stored before the request so the reply knows which row to mark inactive.
        this.position = position;
        Cmd cmd = new CMD_logout_from_device();
        cmd.addData("login_stats_id", login_stats_id);
        cmd.addData("otp", otp);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();

    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        // The progress dialog is dismissed first for every reply, including actions that match
        // none of the branches below.
        Util.dimissProDialog();
        if (nResponse.action.equals("get_login_device_list")) {
            try {
                JSONObject jsonObject = new JSONObject(nResponse.respStr);
                // The status arrives as a string and is parsed to an int. A non-numeric value
                // throws NumberFormatException, which the catch below only logs.
                int status = Integer.parseInt(jsonObject.getString("status"));
                String messages = jsonObject.getString("message");
                if (status == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray device_list = data.getJSONArray("list");
                    // Each list reply builds a new list and a new adapter rather than updating the
                    // old ones.
                    activeUserArrayList=new ArrayList<>();
                    for (int i = 0; i < device_list.length(); i++) {
                        JSONObject device = device_list.getJSONObject(i);
                        ActiveUser activeUser=new ActiveUser();
                        // optString returns "" for a missing key, so a device with absent fields
                        // still gets a row. Server keys map to different setters: device_id
                        // becomes the user id, email becomes the name, and modal_name becomes the
                        // model.
                        activeUser.setLogin_stats_id(device.optString("login_stats_id"));
                        activeUser.setActive_user_id(device.optString("device_id"));
                        activeUser.setActive_user_name(device.optString("email"));
                        activeUser.setActive_user_mobile(device.optString("mobile"));
                        activeUser.setMobile_brand(device.optString("brand_name"));
                        activeUser.setMobile_emei(device.optString("imei"));
                        activeUser.setMobile_model(device.optString("modal_name"));
                        activeUser.setIs_active(device.optString("status"));
                        activeUser.setLogin_datetime(device.optString("login_datetime"));
                        activeUserArrayList.add(activeUser);

                    }
                    activeUserAdapter=new ActiveUserAdapter(getApplicationContext(),activeUserArrayList,this);
                    active_user_recycle.setAdapter(activeUserAdapter);
                } else {
                    Toast.makeText(ActiveUserActivity.this, messages, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else  if (nResponse.action.equals("send_login_verification_otp")) {
            try {
                JSONObject jsonObject = new JSONObject(nResponse.respStr);
                int status = Integer.parseInt(jsonObject.getString("status"));
                String messages = jsonObject.getString("message");
                if (status == 1) {
                    // Relies on the adapter built by the device-list reply.
                    activeUserAdapter.generateOTP();
                } else {
                    Toast.makeText(ActiveUserActivity.this, messages, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nResponse.action.equals("logout_from_device")) {
            try {
                JSONObject jsonObject = new JSONObject(nResponse.respStr);
                int status = Integer.parseInt(jsonObject.getString("status"));
                String messages = jsonObject.getString("message");
                if (status == 1) {
                    activeUserAdapter.dialog.dismiss();
                    // Marks only that row "INACTIVE" locally and redraws just that row instead of
                    // reloading the list.
                    activeUserAdapter.feedItemList.get(position).setIs_active("INACTIVE");
                    activeUserAdapter.notifyItemChanged(position);

                } else {
                    Toast.makeText(ActiveUserActivity.this, messages, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any parse or lookup failure is only logged, and no toast is shown in that case.
                e.printStackTrace();
            }
        }
    }
}
