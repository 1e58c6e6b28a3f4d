package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Lists addresses with two views per row, a plain bordered layout and a selected card; exactly one
 * of them is visible, chosen by the item's tag_selected flag.
 */
public class New_Quick_Appointment_Address_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Address_Adapter.ViewHolder> {

    public ArrayList<NewQuickAppointmentModel> data;
    private Context context;
    private LayoutInflater layoutInflater;

    public New_Quick_Appointment_Address_Adapter(Context context, ArrayList<NewQuickAppointmentModel> data) {
        this.data = data;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public New_Quick_Appointment_Address_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(context).inflate(R.layout.new_quick_appointment_address_layout, parent, false);
        New_Quick_Appointment_Address_Adapter.ViewHolder viewHolder = new New_Quick_Appointment_Address_Adapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(New_Quick_Appointment_Address_Adapter.ViewHolder holder, final int position) {

        holder.address.setText(data.get(position).getAddress());
        holder.address_selected.setText(data.get(position).getAddress());

        // Each bind gives the unselected card a random border colour
        GradientDrawable gd = (GradientDrawable) holder.rlbg.getBackground().mutate().getCurrent();
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        // Stroke width is in pixels. Since the colour is picked on every bind, a row gets a new
        // border colour each time it scrolls back into view or the list is refreshed.
        gd.setStroke(2, color);

        // Only "YES", in any letter case, shows the selected card; any other value, such as "NO",
        // shows the plain row. The flag must be non-null.
        if (data.get(position).getTag_selected().equalsIgnoreCase("YES")) {
            holder.rlbg.setVisibility(View.GONE);
            holder.rlbg_selected.setVisibility(View.VISIBLE);
        } else {
            holder.rlbg.setVisibility(View.VISIBLE);
            holder.rlbg_selected.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView address;
        private TextView address_selected;
        RelativeLayout rlbg;
        CardView rlbg_selected;

        public ViewHolder(View itemView) {
            super(itemView);

            address = (TextView) itemView.findViewById(R.id.address);
            address_selected = (TextView) itemView.findViewById(R.id.address_selected);
            rlbg = (RelativeLayout) itemView.findViewById(R.id.rlbg);
            rlbg_selected = (CardView) itemView.findViewById(R.id.address_selected_card);

        }
    }

    /**
     * Clears every item to "NO" before marking pos, so at most one item is "YES" afterwards. If
     * pos is out of range, the exception is printed, all items are left "NO" and no refresh is
     * sent.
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

}
