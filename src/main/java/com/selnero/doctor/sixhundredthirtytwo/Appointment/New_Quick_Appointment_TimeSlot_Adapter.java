/*
 * Shows the booking slots, each with its time and queue number, and picks the colors from the
 * model's status and its selected-slot flag. A tap always forwards the slot and its time view to
 * New_Quick_Book_Appointment for booking. A long press does something only when
 * AppGlobals.appointment_user_role is ADMIN or STAFF: it then turns on block mode in that
 * activity, shows its save control and selects the slot for blocking.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.AppGlobals;
import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;

public class New_Quick_Appointment_TimeSlot_Adapter extends
        RecyclerView.Adapter<New_Quick_Appointment_TimeSlot_Adapter.ViewHolder> {
    public ArrayList<NewQuickAppointmentModel> feedItemList;
    private Context context;
    New_Quick_Book_Appointment new_quick_book_appointment;
    private LayoutInflater layoutInflater;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View layout_view;

    public New_Quick_Appointment_TimeSlot_Adapter(Context context, ArrayList<NewQuickAppointmentModel> feedItemList,New_Quick_Book_Appointment new_quick_book_appointment) {
        this.feedItemList = feedItemList;
        this.context = context;
        this.new_quick_book_appointment = new_quick_book_appointment;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        layout_view = LayoutInflater.from(context)
                .inflate(R.layout.new_quick_appointment_timeslot_layout, parent, false);
        ViewHolder v = new ViewHolder(layout_view);
        return v;
    }

    @Override
    public void onBindViewHolder(ViewHolder listViewHolder, final int position) {
        NewQuickAppointmentModel feedItem = feedItemList.get(position);
        listViewHolder.time.setText(feedItem.getSlot());

        listViewHolder.token_no.setText(feedItem.getQueue_number());
        String slot_status = feedItem.getStatus();
        String slot_selected = feedItem.getSet_selected_slot();

        // mutate() gives this row its own copy of the background's state, so setColor does not
        // recolor other rows that share the drawable resource. The cast requires the current
        // drawable to be a GradientDrawable.
        final GradientDrawable gd = (GradientDrawable) listViewHolder.token_no.getBackground().mutate().getCurrent();

        // AVAILABLE and BLOCKED look the same: light blue with a white number when selected, and a
        // white badge with black text otherwise. Both compares are case-sensitive, and a null
        // status or selection flag throws.
        if (slot_status.equals("AVAILABLE")) {
            if (slot_selected.equals("SELECTED")) {

                gd.setColor(context.getResources().getColor(R.color.lightnluecolor));
                listViewHolder.time.setTextColor(context.getResources().getColor(R.color.lightnluecolor));
                listViewHolder.token_no.setTextColor(context.getResources().getColor(R.color.white));
                listViewHolder.time_slot_text.setTextColor(context.getResources().getColor(R.color.lightnluecolor));
                listViewHolder.show_selected.setVisibility(View.GONE);

            } else {
                gd.setColor(context.getResources().getColor(R.color.white));
                listViewHolder.show_selected.setVisibility(View.GONE);
                listViewHolder.time.setTextColor(context.getResources().getColor(R.color.black));
                listViewHolder.token_no.setTextColor(context.getResources().getColor(R.color.black));
                listViewHolder.time_slot_text.setTextColor(context.getResources().getColor(R.color.black));
            }

        } else if (slot_status.equals("BLOCKED")) {

            if (slot_selected.equals("SELECTED")) {

                gd.setColor(context.getResources().getColor(R.color.lightnluecolor));
                listViewHolder.time.setTextColor(context.getResources().getColor(R.color.lightnluecolor));
                listViewHolder.token_no.setTextColor(context.getResources().getColor(R.color.white));
                listViewHolder.time_slot_text.setTextColor(context.getResources().getColor(R.color.lightnluecolor));
                listViewHolder.show_selected.setVisibility(View.GONE);

            } else {
                gd.setColor(context.getResources().getColor(R.color.white));
                listViewHolder.show_selected.setVisibility(View.GONE);
                listViewHolder.time.setTextColor(context.getResources().getColor(R.color.black));
                listViewHolder.token_no.setTextColor(context.getResources().getColor(R.color.black));
                listViewHolder.time_slot_text.setTextColor(context.getResources().getColor(R.color.black));
            }

        } else {

            // Any status other than AVAILABLE or BLOCKED lands here: green when selected, red
            // badge and red time text with a white number otherwise. show_selected is hidden in
            // every branch.
            if (slot_selected.equals("SELECTED")) {

                gd.setColor(context.getResources().getColor(R.color.lightgreencolor));
                listViewHolder.time.setTextColor(context.getResources().getColor(R.color.lightgreencolor));
                listViewHolder.token_no.setTextColor(context.getResources().getColor(R.color.white));
                listViewHolder.time_slot_text.setTextColor(context.getResources().getColor(R.color.lightgreencolor));
                listViewHolder.show_selected.setVisibility(View.GONE);

            } else {
                gd.setColor(context.getResources().getColor(R.color.red));
                listViewHolder.show_selected.setVisibility(View.GONE);
                listViewHolder.time.setTextColor(context.getResources().getColor(R.color.red));
                listViewHolder.token_no.setTextColor(context.getResources().getColor(R.color.white));
                listViewHolder.time_slot_text.setTextColor(context.getResources().getColor(R.color.red));
            }
        }
        listViewHolder.click_listner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The role is read from the global on each press, so a role change applies without
                // rebinding. Returning true consumes the long press; returning false leaves it
                // unconsumed.
                if(AppGlobals.appointment_user_role.equalsIgnoreCase("ADMIN")|| AppGlobals.appointment_user_role.equalsIgnoreCase("STAFF")){
                    // The block flag and save button are set before selectSlotForBlock is called,
                    // so block mode is already on when that method runs.
                    new_quick_book_appointment.is_long_press_for_slot_block =true;
                    new_quick_book_appointment.save_click.setVisibility(View.VISIBLE);
                    new_quick_book_appointment.selectSlotForBlock(listViewHolder.time,position);
                    return true;
                }
                return false;
            }
        });

        listViewHolder.click_listner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                new_quick_book_appointment.selectSlotForBook(listViewHolder.time,position);
            }
        });
    }

    /**
     * show_selected is found by the id show_select, and click_listner is the layout that receives
     * both taps and long presses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time,token_no,time_slot_text;
        CardView show_selected;
        LinearLayout click_listner;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            time = (TextView) itemLayoutView.findViewById(R.id.time_slot);
            token_no = (TextView) itemLayoutView.findViewById(R.id.token_no);
            time_slot_text = (TextView) itemLayoutView.findViewById(R.id.time_slot_text);
            show_selected = (CardView) itemLayoutView.findViewById(R.id.show_select);
            click_listner = (LinearLayout) itemLayoutView.findViewById(R.id.click_listner);
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

}
