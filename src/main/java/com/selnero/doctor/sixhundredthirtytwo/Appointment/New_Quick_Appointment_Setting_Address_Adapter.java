/*
 * Lists addresses, each with a checkbox and a nested vertical list of that address's time ranges.
 * Binding a row creates a time adapter over the address's time list and stores it in a map keyed
 * by row position, so add_time_item and remove_time_item can change the shared model and notify
 * the matching inner adapter. Checkbox taps write the address's "YES"/"NO" flag straight into the
 * model, while setSelected leaves exactly one address chosen.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class New_Quick_Appointment_Setting_Address_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Setting_Address_Adapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    public ArrayList<NewQuickAppointmentModel> data;
    private Context context;
    New_Quick_Appointment_Setting new_quick_appointment_setting;
    /**
     * Filled only in onBindViewHolder and overwritten on each rebind, so it holds the latest inner
     * adapter for each position that has been shown.
     */
    HashMap<Integer, New_Quick_Appointment_Setting_Address_Time_Adapter> Time_Adapter_List = new HashMap<>();

    public New_Quick_Appointment_Setting_Address_Adapter(Context context, ArrayList<NewQuickAppointmentModel> data,
                                                         New_Quick_Appointment_Setting new_quick_appointment_setting) {

        this.data = data;
        this.context= context;
        this.new_quick_appointment_setting = new_quick_appointment_setting;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.new_quick_appointment_setting_address_layout,parent,false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // A recycled holder's old listener still refers to its previous position, so without
        // detaching it here, the setChecked below would write this row's state into that other
        // item.
        holder.address_checked.setOnCheckedChangeListener(null);

        holder.address.setText(data.get(position).getAddress());


        final GradientDrawable gd = (GradientDrawable) holder.rlbg.getBackground().mutate().getCurrent();
        final Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        gd.setStroke(2, color);

        // Besides the time list, the inner adapter receives this row's position, the setting
        // object and this adapter.
        New_Quick_Appointment_Setting_Address_Time_Adapter new_quick_appointment_setting_address_time_adapter = new New_Quick_Appointment_Setting_Address_Time_Adapter(context,data.get(position).getTime_array_list(), position, new_quick_appointment_setting, this);
        holder.time_recycler.setAdapter(new_quick_appointment_setting_address_time_adapter);
        Time_Adapter_List.put(position, new_quick_appointment_setting_address_time_adapter);

        if(data.get(position).getTag_selected().equalsIgnoreCase("YES")) {

            holder.address_checked.setChecked(true);

        } else {
            holder.address_checked.setChecked(false);
        }


        // Attached after setChecked so that setting the initial state does not fire it; later taps
        // keep the model flag in step with the box.
        holder.address_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){
                    data.get(position).setTag_selected("YES");
                } else {
                    data.get(position).setTag_selected("NO");
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView address;
        RelativeLayout rlbg;
        RecyclerView time_recycler;
        CheckBox address_checked;

        public ViewHolder(View view) {
            super(view);

            address=  view.findViewById(R.id.address);
            rlbg = view.findViewById(R.id.rlbg);
            time_recycler = view.findViewById(R.id.show_time_recycler);
            address_checked = view.findViewById(R.id.address_checked);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            time_recycler.setLayoutManager(layoutManager);


        }
    }

    /**
     * All flags go to "NO", then pos goes to "YES", and the full rebind makes every checkbox
     * reflect its flag.
     */
    public void setSelected(final int pos) {

        try
        {

            for(int i = 0 ; i < data.size(); i++) {

                data.get(i).setTag_selected("NO");
            }

            data.get(pos).setTag_selected("YES");
            notifyDataSetChanged();
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Appends a 05:00 AM to 05:00 PM range at the end of the address's time list and notifies one
     * insertion at the new last index: a list of 2 grows to 3 and index 2 is reported. The row at
     * address_position must have been bound before, since only binding creates its map entry.
     */
    public void add_time_item(int position, int address_position) {

        NewQuickAppointmentModel newQuickAppointmentModel = new NewQuickAppointmentModel();
        newQuickAppointmentModel.setFrom_time("05:00 AM");
        newQuickAppointmentModel.setTo_time("05:00 PM");
        data.get(address_position).getTime_array_list().add(data.get(address_position).getTime_array_list().size(),newQuickAppointmentModel);

        Time_Adapter_List.get(address_position).notifyItemInserted(data.get(address_position).getTime_array_list().size() - 1);
    }

    /**
     * Removes the range at index position from the address's time list, then rebinds that whole
     * inner list.
     */
    public void remove_time_item(int position, int address_position) {

        data.get(address_position).getTime_array_list().remove(position);
        Time_Adapter_List.get(address_position).notifyDataSetChanged();
    }
}
