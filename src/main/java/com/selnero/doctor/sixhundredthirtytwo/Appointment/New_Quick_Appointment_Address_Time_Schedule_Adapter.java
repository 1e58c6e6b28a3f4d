package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;

/**
 * Display-only list of from/to time ranges.
 */
public class New_Quick_Appointment_Address_Time_Schedule_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Address_Time_Schedule_Adapter.ViewHolder> {

    public ArrayList<NewQuickAppointmentModel> data;
    private Context context;
    private LayoutInflater layoutInflater;

    public New_Quick_Appointment_Address_Time_Schedule_Adapter(Context context, ArrayList<NewQuickAppointmentModel> data) {
        this.data = data;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public New_Quick_Appointment_Address_Time_Schedule_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        final View itemView = LayoutInflater.from(context).inflate(R.layout.new_quick_appointment_setting_address_time_layout, parent, false);
        New_Quick_Appointment_Address_Time_Schedule_Adapter.ViewHolder viewHolder = new New_Quick_Appointment_Address_Time_Schedule_Adapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(New_Quick_Appointment_Address_Time_Schedule_Adapter.ViewHolder holder, final int position) {

        holder.from_time.setText(data.get(position).getFrom_time());
        holder.to_time.setText(data.get(position).getTo_time());

        // The row layout includes an add-time control; this list only shows slots, so the control
        // is hidden on every bind.
        holder.add_time_listner.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView from_time;
        private TextView to_time;
        private TextView add_time;
        RelativeLayout add_time_listner;

        public ViewHolder(View itemView) {
            super(itemView);

            from_time = (TextView) itemView.findViewById(R.id.from_time);
            to_time = (TextView) itemView.findViewById(R.id.to_time);
            add_time = (TextView) itemView.findViewById(R.id.add_time);
            add_time_listner = (RelativeLayout) itemView.findViewById(R.id.add_time_listner);

        }
    }

    /**
     * Clears all items to "NO", then marks pos. This adapter's bind never reads tag_selected, so
     * the call only changes model state and triggers a full rebind; an out-of-range pos is printed
     * and leaves every item "NO".
     */
    public void setSelected(int pos) {
        try {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setTag_selected("NO");
            }

            data.get(pos).setTag_selected("YES");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the default: no stable ids and a single view type.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
