/*
 * Lists appointment dates, each row showing its date above a nested vertical list of that date's
 * addresses. Every bind builds a fresh address adapter from the item's address list, while the
 * nested list's layout manager is attached once, when the holder is created.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;
import java.util.Random;

public class New_Quick_Appointment_Schedule_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Schedule_Adapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    public ArrayList<NewQuickAppointmentModel> data;
    private Context context;

    public New_Quick_Appointment_Schedule_Adapter(Context context, ArrayList<NewQuickAppointmentModel> data) {

        this.data = data;
        this.context= context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.new_quick_appointment_schedule_adapter_layout,parent,false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        holder.show_date.setText(data.get(position).getDate());


        // Mutating first keeps this stroke from reaching other rows that share the drawable; the
        // colour is random and drawn again on each bind.
        final GradientDrawable gd = (GradientDrawable) holder.rlbg.getBackground().mutate().getCurrent();
        final Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        gd.setStroke(2, color);

        // A new inner adapter is made on every bind because holders move between positions, and
        // keeping the old one would show the previous date's addresses.
        New_Quick_Appointment_Address_Schedule_Adapter new_quick_appointment_address_schedule_adapter = new New_Quick_Appointment_Address_Schedule_Adapter(context,data.get(position).getAddress_array_list());
        holder.show_address_recycler.setAdapter(new_quick_appointment_address_schedule_adapter);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView show_date;
        RelativeLayout rlbg;
        RecyclerView show_address_recycler;

        public ViewHolder(View view) {
            super(view);

            show_date=  view.findViewById(R.id.show_date);
            rlbg = view.findViewById(R.id.rlbg);
            show_address_recycler = view.findViewById(R.id.show_address_recycler);

            // Set once per holder, since holders are reused and the nested list needs a layout
            // manager before its adapter can lay out any rows.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            show_address_recycler.setLayoutManager(layoutManager);
        }
    }

}
