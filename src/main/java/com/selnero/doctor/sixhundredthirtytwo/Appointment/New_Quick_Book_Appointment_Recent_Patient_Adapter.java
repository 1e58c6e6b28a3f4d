/*
 * Lists recent customers with an avatar, a "name - mobile" line and a radio button that is checked
 * only for selected_position, which is set through setSelected. getFilter narrows the shown list
 * by case-insensitive substring matches on name or mobile. The first filtering run copies the
 * current list into mOriginalValues, and every later run searches that copy, so an empty query
 * brings the full list back. getItem and the selection both index the list currently shown, so
 * they refer to the filtered results.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.RecentCustomerModel;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class New_Quick_Book_Appointment_Recent_Patient_Adapter extends RecyclerView.Adapter<New_Quick_Book_Appointment_Recent_Patient_Adapter.CustomViewHolder> {
    private List<RecentCustomerModel> feedItemList;
    private Context mContext;
    /**
     * -1 means no customer is selected, so every radio button starts unchecked.
     */
    private int selected_position = -1;
    private ArrayList<RecentCustomerModel> mOriginalValues;
    private ArrayList<RecentCustomerModel> mDisplayedValues;

    public New_Quick_Book_Appointment_Recent_Patient_Adapter(Context context, List<RecentCustomerModel> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so the LayoutParams set next are what make it full
        // width.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_quick_book_appointment_recent_patient_layout, null, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        RecentCustomerModel feedItem = feedItemList.get(i);
        String image = feedItem.getCustomer_profile();

        // Gender only chooses the placeholder for Util.loadImage: "MALE" in any letter case gets
        // male_icon, and any other value gets female. A null gender throws.
        if(feedItem.getCustomer_gender().equalsIgnoreCase("MALE")){
            Util.loadImage(customViewHolder.customer_profile, image, R.drawable.male_icon);
        }
        else {
            Util.loadImage(customViewHolder.customer_profile, image, R.drawable.female);
        }

        // Both branches set the checked state, because a recycled holder would otherwise keep the
        // previous row's radio state.
        if (selected_position == i) {
            customViewHolder.selected.setChecked(true);
        } else {
            customViewHolder.selected.setChecked(false);
        }
        // The mobile number is shown inside the name text; customer_mobile is not filled here.
        customViewHolder.customer_name.setText(feedItem.getCustomer_name() + " - " + feedItem.getCustomer_mobile());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView customer_profile;
        protected TextView customer_name,customer_mobile;
        protected RadioButton selected;

        public CustomViewHolder(View view) {
            super(view);
            this.customer_profile = (CircleImageView) view.findViewById(R.id.customer_profile);
            this.customer_name = (TextView) view.findViewById(R.id.customer_name);
            this.customer_mobile = (TextView) view.findViewById(R.id.customer_mobile);
            this.selected = (RadioButton) view.findViewById(R.id.select);
        }
    }

    /**
     * Selection is by index in the shown list, so after the filter changes, the same index can
     * point to a different customer.
     */
    public void setSelected(int pos) {
        try {
            selected_position = pos;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The customer at a position of the list currently shown. */
    public RecentCustomerModel getItem(int pos) {
        return feedItemList.get(pos);
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // This replaces the shown list without resetting selected_position.
                feedItemList = (ArrayList<RecentCustomerModel>) results.values;
                notifyDataSetChanged();
            }
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<RecentCustomerModel> FilteredArrList = new ArrayList<>();

                // The snapshot is a copy taken the first time filtering runs. Later changes to the
                // caller's list do not reach it.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(feedItemList); // saves the original data in mOriginalValues
                }
                // An empty or null query returns the snapshot object itself, so publishResults
                // then shows mOriginalValues directly.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The query is lowercased once and each name and mobile is lowercased before
                    // contains. For example, "ANN" becomes "ann" and matches a name containing
                    // "Ann" or "ann".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String name = mOriginalValues.get(i).getCustomer_name();
                        String mobile = mOriginalValues.get(i).getCustomer_mobile();

                        // A name match skips the mobile test, so each customer is added at most
                        // once. Matches are new RecentCustomerModel objects built from the same
                        // five fields, not the original objects.
                        if (name.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(new RecentCustomerModel(mOriginalValues.get(i).getCustomer_name(),mOriginalValues.get(i).getCustomer_profile(), mOriginalValues.get(i).getCustomer_gender(),mOriginalValues.get(i).getCustomer_id(),mOriginalValues.get(i).getCustomer_mobile()));
                        }
                        else if ( mobile.toLowerCase().contains(constraint.toString()))  {
                            FilteredArrList.add(new RecentCustomerModel(mOriginalValues.get(i).getCustomer_name(),mOriginalValues.get(i).getCustomer_profile(), mOriginalValues.get(i).getCustomer_gender(),mOriginalValues.get(i).getCustomer_id(),mOriginalValues.get(i).getCustomer_mobile()));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;

                }
                // Filter runs performFiltering off the main thread and publishResults on it, so
                // only publishResults touches the adapter's shown list.
                return results;
            }
        };
        return filter;
    }

}
