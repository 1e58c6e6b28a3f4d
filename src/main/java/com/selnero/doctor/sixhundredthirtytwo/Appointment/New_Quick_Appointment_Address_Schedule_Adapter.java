package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;

/**
 * Outer list of addresses. Each row embeds a vertical RecyclerView holding that address's time
 * slots.
 */
public class New_Quick_Appointment_Address_Schedule_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Address_Schedule_Adapter.ViewHolder> {

    public ArrayList<NewQuickAppointmentModel> data;
    private Context context;
    private LayoutInflater layoutInflater;

    public New_Quick_Appointment_Address_Schedule_Adapter(Context context, ArrayList<NewQuickAppointmentModel> data) {
        this.data = data;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public New_Quick_Appointment_Address_Schedule_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(context).inflate(R.layout.new_quick_appointment_address_schedule_adapter_layout, parent, false);
        New_Quick_Appointment_Address_Schedule_Adapter.ViewHolder viewHolder = new New_Quick_Appointment_Address_Schedule_Adapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(New_Quick_Appointment_Address_Schedule_Adapter.ViewHolder holder, final int position) {

        holder.address.setText(data.get(position).getAddress());

        // A fresh nested adapter is built on every bind because holders are recycled across
        // addresses, and each address has its own time list.
        New_Quick_Appointment_Address_Time_Schedule_Adapter time_schedule_adapter = new New_Quick_Appointment_Address_Time_Schedule_Adapter(context, data.get(position).getTime_array_list());
        holder.time_recycler.setAdapter(time_schedule_adapter);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView address;
        RelativeLayout rlbg;
        RecyclerView time_recycler;

        public ViewHolder(View itemView) {
            super(itemView);

            address = (TextView) itemView.findViewById(R.id.address);
            rlbg = (RelativeLayout) itemView.findViewById(R.id.rlbg);

            time_recycler = (RecyclerView) itemView.findViewById(R.id.show_time_recycler);
            // The layout manager is attached once per holder and kept through recycling; only the
            // adapter is swapped on bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            time_recycler.setLayoutManager(layoutManager);

        }
    }

    /**
     * Delegates to the default, so every row has view type 0 and no stable ids.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

}
