/*
 * Shows filter tags as selectable chips labelled with name and count, with at most one marked
 * selected after setSelected. Each row holds a plain outlined layout and a selected card, and
 * binding shows one and hides the other from the item's "YES"/"NO" flag. setSelected rewrites
 * those flags across the shared list and rebinds every row.
 */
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

public class New_Quick_Appointment_Filter_Adapter extends RecyclerView.Adapter<New_Quick_Appointment_Filter_Adapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    public ArrayList<NewQuickAppointmentModel> data;
    private Context context;

    public New_Quick_Appointment_Filter_Adapter(Context context, ArrayList<NewQuickAppointmentModel> data) {

        this.data = data;
        this.context= context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.new_quick_appointment_service_layout,parent,false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Both labels get the same text, so switching between the two chips never changes the
        // wording: a tag named Skin with count 4 reads "Skin - 4".
        holder.txttags.setText(data.get(position).getFilter_tag_name()+" - "+data.get(position).getFilter_count());
        holder.txttags_selected.setText(data.get(position).getFilter_tag_name()+" - "+data.get(position).getFilter_count());

        // mutate() gives this row its own background copy, so the stroke does not recolour rows
        // sharing the resource; a new random opaque colour is drawn on every bind, so the outline
        // can change when a row scrolls back.
        final GradientDrawable gd = (GradientDrawable) holder.rlbg.getBackground().mutate().getCurrent();
        final Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        gd.setStroke(2, color);


        if(data.get(position).getTag_selected().equalsIgnoreCase("YES")) {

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

        private TextView txttags,txttags_selected;
        RelativeLayout rlbg;
        CardView rlbg_selected;

        public ViewHolder(View view) {
            super(view);

            txttags=  view.findViewById(R.id.txttags);
            txttags_selected=  view.findViewById(R.id.txttags_selected);
            rlbg = view.findViewById(R.id.rlbg);
            rlbg_selected = view.findViewById(R.id.rlbg_selected);

        }
    }

    /**
     * Every flag is set to "NO" before pos is marked "YES", giving single selection; an
     * out-of-range pos throws inside the try, is printed, and leaves all flags "NO" with no
     * refresh.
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



}
