package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.AppGlobals;
import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.List;

/**
 * Date chips. Row colour shows state: red for blocked, light blue for selected, white otherwise.
 * Blocked is checked first, so a blocked date stays red even when it is selected.
 */
public class New_Quick_Appointment_Date_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Date_Adapter.CustomViewHolder> {
    private List<NewQuickAppointmentModel> feedItemList;
    private Context mContext;
    /**
     * Static and shared across instances. It holds the index of the last selected row seen during
     * binding and is updated only when such a row is bound.
     */
    static int position;
    New_Quick_Book_Appointment new_quick_book_appointment;

    public New_Quick_Appointment_Date_Adapter(Context context, List<NewQuickAppointmentModel> feedItemList, New_Quick_Book_Appointment new_quick_book_appointment) {
        this.feedItemList = feedItemList;
        this.new_quick_book_appointment = new_quick_book_appointment;
        mContext = context;
    }

    @Override
    public New_Quick_Appointment_Date_Adapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout params declared on the row's root are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_quick_appointment_date_layout, null, false);
        New_Quick_Appointment_Date_Adapter.CustomViewHolder viewHolder = new New_Quick_Appointment_Date_Adapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final New_Quick_Appointment_Date_Adapter.CustomViewHolder customViewHolder, final int i) {
        final NewQuickAppointmentModel feedItem = feedItemList.get(i);

        String txt_selected_date = feedItem.getDate();
        String is_selected = feedItem.getSelected_date();
        String is_blocked = feedItem.getIs_date_blocked();

        // Date string format: date##day##month##year##server date
        final String[] select_date_array = txt_selected_date.split("##");
        // Binding needs at least four ## fields, and the long press also reads a fifth (index 4).
        // Shape: d##day##mon##yr##serverDate.
        final String selected_date = select_date_array[0];
        final String selected_day = select_date_array[1];
        final String selected_month = select_date_array[2];
        final String selected_year = select_date_array[3];

        customViewHolder.date.setText(selected_date);
        customViewHolder.day.setText(selected_day);
        customViewHolder.month.setText(selected_month);

        // Blocked and selected flags must be non-null; each is matched against "YES" ignoring
        // case.
        if (is_blocked.equalsIgnoreCase("YES")) {
            customViewHolder.date.setTextColor(Color.WHITE);
            customViewHolder.day.setTextColor(Color.WHITE);
            customViewHolder.month.setTextColor(Color.WHITE);
            customViewHolder.click_listner.setBackgroundColor(mContext.getResources().getColor(R.color.red));

        } else if (is_selected.equalsIgnoreCase("YES")) {
            customViewHolder.date.setTextColor(Color.WHITE);
            customViewHolder.day.setTextColor(Color.WHITE);
            customViewHolder.month.setTextColor(Color.WHITE);
            customViewHolder.click_listner.setBackgroundColor(mContext.getResources().getColor(R.color.lightnluecolor));

            position = i;
        } else {
            customViewHolder.date.setTextColor(Color.BLACK);
            customViewHolder.day.setTextColor(Color.BLACK);
            customViewHolder.month.setTextColor(Color.BLACK);
            customViewHolder.click_listner.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        // The long press is wired only when a booking screen was passed in and the global role is
        // ADMIN or STAFF; otherwise no listener is set in this bind.
        if (new_quick_book_appointment != null) {
            if (AppGlobals.appointment_user_role.equalsIgnoreCase("ADMIN") || AppGlobals.appointment_user_role.equalsIgnoreCase("STAFF")) {

                // Long press toggles the blocked state of the date
                customViewHolder.click_listner.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        String[] date_fields = feedItem.getDate().split("##");
                        String send_date_to_server = date_fields[4];
                        // Passes the date's current blocked flag, the row index and the
                        // server-format date (field 4) to the booking screen.
                        if (is_blocked.equalsIgnoreCase("YES")) {
                            new_quick_book_appointment.blockSlotBy("DATE", i, send_date_to_server, "YES");
                        } else {
                            new_quick_book_appointment.blockSlotBy("DATE", i, send_date_to_server, "NO");
                        }
                        return true;
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * With is_multiple false, every item is cleared first, giving a single selection. With true,
     * the other items keep their flags, so several can be "YES". isSelected is written as given,
     * so passing "NO" deselects pos.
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
        protected TextView date;
        protected TextView day;
        protected TextView month;
        protected CardView click_listner;

        public CustomViewHolder(View view) {
            super(view);
            this.date = (TextView) view.findViewById(R.id.dates);
            this.day = (TextView) view.findViewById(R.id.days);
            this.month = (TextView) view.findViewById(R.id.months);
            this.click_listner = (CardView) view.findViewById(R.id.click_listner);
        }
    }
}
