/*
 * Shows one row per from/to time range of a single address, and lets the user add or remove ranges
 * or edit a time in a picker dialog. The first row shows "+" and the others "-", and both actions
 * are handed to the address adapter along with address_position. Tapping a time parses its 12-hour
 * text into hour and min, saves both row texts, and opens Time_Picker. Each move of the picker
 * writes a new 12-hour string straight into the row and its model. Set only redraws the list,
 * while Cancel writes the saved texts back. The shared fields are overwritten on every tap, so
 * they only describe the most recently opened dialog.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;

public class New_Quick_Appointment_Setting_Address_Time_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Setting_Address_Time_Adapter.ViewHolder>  {
    public ArrayList<NewQuickAppointmentModel> data;
    int current_position;
    /**
     * Hour (0–23) and minute of the tapped time, set in the click handler just before Time_Picker
     * reads them to seed the picker.
     */
    int hour;
    int min;
    /**
     * Row texts captured when the dialog opens; Cancel restores both views and the model from
     * them, whichever of the two times was edited.
     */
    String from_time_text;
    String to_time_text;

    /**
     * Index of the owning address, sent with every add or remove request so the address adapter
     * knows which address's time list to change.
     */
    int address_position;
    private LayoutInflater layoutInflater;
    private Context context;
    New_Quick_Appointment_Setting new_quick_appointment_setting;
    New_Quick_Appointment_Setting_Address_Adapter new_quick_appointment_setting_address_adapter;
    /**
     * Refers to the picker of the latest dialog only; each Time_Picker call reassigns it.
     */
    TimePicker simpleTimePicker = null;

    public New_Quick_Appointment_Setting_Address_Time_Adapter(Context context , ArrayList<NewQuickAppointmentModel> data, int address_position, New_Quick_Appointment_Setting new_quick_appointment_setting, New_Quick_Appointment_Setting_Address_Adapter new_quick_appointment_setting_address_adapter) {
        this.data = data;
        this.context = context;
        this.address_position = address_position;
        this.new_quick_appointment_setting = new_quick_appointment_setting;
        this.new_quick_appointment_setting_address_adapter = new_quick_appointment_setting_address_adapter;
        layoutInflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView from_time;
        private TextView to_time;
        private TextView add_time;
        RelativeLayout add_time_listner;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            from_time = (TextView) itemLayoutView.findViewById(R.id.from_time);
            to_time = (TextView) itemLayoutView.findViewById(R.id.to_time);
            add_time = (TextView) itemLayoutView.findViewById(R.id.add_time);
            add_time_listner = (RelativeLayout) itemLayoutView.findViewById(R.id.add_time_listner);
        }
    }

    @Override
    public New_Quick_Appointment_Setting_Address_Time_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.new_quick_appointment_setting_address_time_layout, parent, false);
        New_Quick_Appointment_Setting_Address_Time_Adapter.ViewHolder vh = new New_Quick_Appointment_Setting_Address_Time_Adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(New_Quick_Appointment_Setting_Address_Time_Adapter.ViewHolder holder, final int position) {
        holder.from_time.setText(data.get(position).getFrom_time());
        holder.to_time.setText(data.get(position).getTo_time());

        // Only row 0 gets "+", so each address shows exactly one add control, at the top, and a
        // remove control on every other range.
        if(position==0){
            holder.add_time.setText("+");
        }
        else {
            holder.add_time.setText("-");
        }

        holder.add_time_listner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is picked from the label text, not the position, so the label set
                // during binding decides whether the tap adds or removes.
                if(holder.add_time.getText().toString().equalsIgnoreCase("+")){
                    new_quick_appointment_setting_address_adapter.add_time_item(position,address_position);
                }
                else {
                    new_quick_appointment_setting_address_adapter.remove_time_item(position,address_position);
                }
            }
        });

        holder.from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_time_text = holder.from_time.getText().toString();
                to_time_text = holder.to_time.getText().toString();
                // setHour turns 12-hour text into a 24-hour hour, e.g. "01:05 PM" gives "13" and
                // setMin gives "05", so the picker opens at 13:05. Text without a space or colon
                // makes the split index go past its array.
                hour = Integer.parseInt(setHour(holder.from_time.getText().toString()));
                min = Integer.parseInt(setMin(holder.from_time.getText().toString()));

                current_position=position;
                Time_Picker(holder.from_time,holder.to_time,"FROM",current_position);
            }
        });

        holder.to_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_time_text = holder.from_time.getText().toString();
                to_time_text = holder.to_time.getText().toString();
                // Same as the from handler, but seeded from the to text so the picker starts at
                // the value being edited; both texts are still saved for Cancel.
                hour = Integer.parseInt(setHour(holder.to_time.getText().toString()));
                min = Integer.parseInt(setMin(holder.to_time.getText().toString()));

                current_position=position;
                Time_Picker(holder.from_time,holder.to_time,"TO",current_position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Marks pos "YES" and all other items "NO", then redraws. An out-of-range pos throws only
     * after the loop has set every item to "NO", and the catch just prints the trace.
     */
    public void setSelected(int pos) {
        try {
            int i = 0;
            for (i = 0; i < data.size(); i++) {
                data.get(i).setTag_selected("NO");
            }
            data.get(pos).setTag_selected("YES");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void Time_Picker(final TextView from_time, final TextView to_time, final String flag, final int position){
        // The dialog is built on new_quick_appointment_setting, so that object must be a Context.
        final Dialog dialog = new Dialog(new_quick_appointment_setting);
        if(flag.equalsIgnoreCase("FROM")){
            dialog.setTitle(context.getString(R.string.select_from_time));
        }
        else {
            dialog.setTitle(context.getString(R.string.select_to_time));
        }
        dialog.setContentView(R.layout.spinner_time_picker_dialog);
        simpleTimePicker=(TimePicker)dialog.findViewById(R.id.simpleTimePicker);
        // With a 24-hour view, the 0–23 value from setHour can be passed in unchanged.
        simpleTimePicker.setIs24HourView(true);
        Button set_time=(Button)dialog.findViewById(R.id.set_time);
        Button cancel_time=(Button)dialog.findViewById(R.id.cancel_time);
        // Seeding happens before the change listener is attached, so these two calls do not write
        // back into the row.
        simpleTimePicker.setCurrentHour(hour);
        simpleTimePicker.setCurrentMinute(min);

        simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Edits apply live, on every wheel change, to both the TextView and
                // data.get(position); nothing is held back until Set is pressed.
                if(flag.equalsIgnoreCase("FROM")){
                    String new_time = converttoampm(view,hourOfDay,minute);
                    from_time.setText(new_time);
                    data.get(position).setFrom_time(new_time);
                }
                else {
                    String new_time = converttoampm(view,hourOfDay,minute);
                    to_time.setText(new_time);
                    data.get(position).setTo_time(new_time);
                }
            }
        });

        set_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set only redraws, because onTimeChanged has already stored the chosen time in
                // the model.
                notifyDataSetChanged();
                dialog.cancel();
            }
        });

        cancel_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and its model get back the times they held before the dialog opened.
                from_time.setText(from_time_text);
                to_time.setText(to_time_text);
                data.get(position).setFrom_time(from_time_text);
                data.get(position).setTo_time(to_time_text);

                dialog.cancel();
            }
        });
        dialog.show();
        // Sizing the window after show() makes the dialog span the screen width, with its height
        // following the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Converts a 24-hour clock to zero-padded 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM,
     * and 13–23 lose 12 and become PM. For example, 13:05 gives "01:05 PM" and 0:07 gives "12:07
     * AM". The view argument is not read.
     */
    public String converttoampm(TimePicker view, int hourOfDay, int minute){
        int hours = hourOfDay;
        int minutes = minute;
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12){
            timeSet = "PM";
        }else{
            timeSet = "AM";
        }

        String min = "";
        if (minutes < 10)
            min = "0" + minutes ;
        else
            min = String.valueOf(minutes);

        String finalHour =String.valueOf(hours);

        // Two-digit hours keep the "hh:mm AM" shape that setHour and setMin split back apart.
        if(hours<10){
            finalHour = "0" + hours;
        }
        String aTime = finalHour + ":" + min + " " + timeSet;

        return aTime;
    }

    /**
     * Reverses the hour part of converttoampm. "12:07 AM" gives "0", "09:15 AM" gives "09" (text
     * kept), "12:30 PM" gives "12" and "01:05 PM" gives "13". A space-separated AM/PM part is
     * required.
     */
    public String setHour(String timeWith12Hours){
        String[] meredian = timeWith12Hours.split(" ");

        String[] time = meredian[0].split(":");

        // 12 AM is hour 0 and 12 PM is hour 12 on a 24-hour clock
        if(meredian[1].equalsIgnoreCase("AM") && Integer.parseInt(time[0])<=12){
            return Integer.parseInt(time[0]) == 12 ? "0" : time[0];
        }
        else if (Integer.parseInt(time[0]) == 12) {
            return time[0];
        }
        else {
            return String.valueOf(Integer.parseInt(time[0])+12);
        }
    }

    /**
     * Returns the minute text as written, e.g. "05" from "01:05 PM", which the caller's parseInt
     * turns into 5.
     */
    public String setMin(String timeWith12Hours){
        String[] meredian = timeWith12Hours.split(" ");

        String[] time = meredian[0].split(":");

        return time[1];
    }

}
