package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.List;

/**
 * Weekday chips with selection only: a selected row gets a light blue background and white text,
 * others get white and black. There is no blocked state.
 */
public class New_Quick_Appointment_Day_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Day_Adapter.CustomViewHolder> {
    private List<NewQuickAppointmentModel> feedItemList;
    private Context mContext;
    /**
     * Static and shared across instances; it holds the index of the last selected row seen during
     * binding.
     */
    static int position;

    public New_Quick_Appointment_Day_Adapter(Context context, List<NewQuickAppointmentModel> feedItemList) {
        this.feedItemList = feedItemList;
        mContext = context;
    }

    @Override
    public New_Quick_Appointment_Day_Adapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_quick_appointment_day_layout, null, false);
        New_Quick_Appointment_Day_Adapter.CustomViewHolder viewHolder = new New_Quick_Appointment_Day_Adapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final New_Quick_Appointment_Day_Adapter.CustomViewHolder customViewHolder, final int i) {
        final NewQuickAppointmentModel feedItem = feedItemList.get(i);

        String is_selected = feedItem.getSelected_date();
        customViewHolder.day.setText(feedItem.getDay());

        // The day's selection is stored in the selected_date field and must be non-null; only
        // "YES", ignoring case, counts as selected.
        if (is_selected.equalsIgnoreCase("YES")) {
            customViewHolder.day.setTextColor(Color.WHITE);
            customViewHolder.click_listner.setBackgroundColor(mContext.getResources().getColor(R.color.lightnluecolor));
            position = i;
        } else {
            customViewHolder.day.setTextColor(Color.BLACK);
            customViewHolder.click_listner.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * With is_multiple false, every day is cleared before pos is set; with true, earlier
     * selections remain. An out-of-range pos is printed, and with is_multiple false every item is
     * already "NO" when that happens.
     */
    public void setSelected(int pos, String isSelected, boolean is_multiple) {
        try {

            if (!is_multiple) {
                for (int i = 0; i < feedItemList.size(); i++) {
                    feedItemList.get(i).setSelected_date("NO");
                }
            }

            feedItemList.get(pos).setSelected_date(isSelected);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView day;
        protected CardView click_listner;

        public CustomViewHolder(View view) {
            super(view);
            this.day = (TextView) view.findViewById(R.id.days);
            this.click_listner = (CardView) view.findViewById(R.id.click_listner);
        }
    }
}
