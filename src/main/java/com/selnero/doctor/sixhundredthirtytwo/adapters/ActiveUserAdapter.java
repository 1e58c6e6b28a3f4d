/*
 * Binds one row per ActiveUser in feedItemList, which is held by reference, so the count and the
 * rows follow whatever the owner puts in that list. A log-out tap stores the row index in the
 * position field and asks ActiveUserActivity for an OTP for that login. The activity is then
 * expected to call generateOTP, whose submit button sends the row's login_stats_id, the typed OTP
 * and the index to ActiveUserActivity.logout_from_device. The position field is the only state
 * linking the two steps, so a second log-out tap before submitting changes which row the dialog
 * logs out.
 */
package com.selnero.doctor.sixhundredthirtytwo.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.activities.ActiveUserActivity;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.ActiveUser;

import java.util.ArrayList;

/**
 * A row per login of this account: device, user, login time and state. Log out on an ACTIVE row
 * asks the server for an OTP; generateOTP then opens the dialog that sends it back with that row.
 */
public class ActiveUserAdapter extends RecyclerView.Adapter<ActiveUserAdapter.ViewHolder> {

    public ArrayList<ActiveUser> feedItemList;
    public Dialog dialog;
    private Context context;
    private ActiveUserActivity activeUserActivity;
    /** The row whose log out was tapped last; generateOTP's dialog logs this one out. */
    private int position;

    public ActiveUserAdapter(Context context, ArrayList<ActiveUser> feedItemList, ActiveUserActivity activeUserActivity) {
        this.context = context;
        this.feedItemList = feedItemList;
        this.activeUserActivity = activeUserActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.active_user_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        final ActiveUser activeUser = feedItemList.get(i);
        holder.device_name.setText(activeUser.getMobile_brand() + " " + activeUser.getMobile_model());
        holder.user_detail.setText(activeUser.getActive_user_name() + "  " + activeUser.getActive_user_mobile()
                + "  IMEI " + activeUser.getMobile_emei());
        holder.login_datetime.setText(activeUser.getLogin_datetime());
        holder.login_status.setText(activeUser.getIs_active());
        // Any value other than INACTIVE, in any letter case, counts as active, and null does too
        // because equalsIgnoreCase(null) is false; for example, "inactive" gives false, the
        // state_inactive colour and a hidden log out control.
        boolean active = !"INACTIVE".equalsIgnoreCase(activeUser.getIs_active());
        holder.login_status.setTextColor(context.getResources().getColor(active ? R.color.state_active : R.color.state_inactive));
        // Set both ways on every bind because holders are recycled: a row hidden for an INACTIVE
        // item must show its control again when it is reused for an ACTIVE one.
        holder.logout.setVisibility(active ? View.VISIBLE : View.GONE);
        // Replaced on every bind so the listener captures this bind's index i and item, not those
        // of an earlier item shown in the same holder.
        holder.logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = i;
                activeUserActivity.send_login_verification_otp(activeUser.getLogin_stats_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /** Opens the OTP dialog for the row whose log out asked for the OTP. */
    public void generateOTP() {
        // Each call builds a new dialog and replaces the dialog field's reference; the submit
        // handler below does not close it.
        dialog = new Dialog(activeUserActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otp_dialog);
        dialog.setCancelable(true);
        final EditText et_otp = (EditText) dialog.findViewById(R.id.et_otp);
        Button submit = (Button) dialog.findViewById(R.id.submit_otp);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads position when submit is tapped, not when the dialog opened. The OTP is
                // trimmed first, so " 4821 " becomes "4821", and an empty field is sent as an
                // empty string.
                activeUserActivity.logout_from_device(feedItemList.get(position).getLogin_stats_id(),
                        et_otp.getText().toString().trim(), position);
            }
        });
        dialog.show();
    }

    /**
     * Looks up the five row views once per inflated row so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView device_name, user_detail, login_datetime, login_status, logout;

        public ViewHolder(View view) {
            super(view);
            device_name = (TextView) view.findViewById(R.id.device_name);
            user_detail = (TextView) view.findViewById(R.id.user_detail);
            login_datetime = (TextView) view.findViewById(R.id.login_datetime);
            login_status = (TextView) view.findViewById(R.id.login_status);
            logout = (TextView) view.findViewById(R.id.logout);
        }
    }
}
