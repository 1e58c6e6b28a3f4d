/*
 * Feeds an animated expandable list with vaccine groups, each holding a list of doses. Group rows
 * show the group title and an up or down arrow; dose rows show the dose name, due and given dates,
 * a coloured status circle, a route icon and a checkbox. Ticking or unticking a dose calls the
 * owning prescription fragment and writes the selection flag onto the dose object itself. The
 * caller's list therefore keeps the checked state, which is restored whenever a row is rebound.
 * Both view methods reuse the passed convertView when there is one and inflate a layout otherwise.
 */
package com.selnero.doctor.sixhundredthirtytwo.tabmodule;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.VaccineMainList;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredthirtytwo.views.AnimatedExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabVaccineAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {


    private Context _context;
    private List<VaccineMainList> _listDataHeader; // header titles
    TextView pending, done, cancel, reschedule, combine, elsewhere;
    TabLayout tabLayout;
    LinearLayout lltop;
    public File tempImageHolder;
    ArrayList<VaccineSubList> selectedList = new ArrayList<>();
    private boolean isSelected;
    private String selectedVaccine = "";
    private String selectedStatus = "Start";
    private String selectedPending = "false";
    private String selectedCancelled = "false";
    private String selectedDone = "false";
    private int count = 0;
    /**
     * Receives add and remove calls whenever a dose checkbox changes.
     */
    TabPrescriptionFragment fragment;

    /**
     * The list is stored as given, not copied, so selection flags set here are visible to the
     * caller and later changes by the caller show up in the adapter.
     */
    public TabVaccineAdapter(Context context, List<VaccineMainList> listDataHeader, TabPrescriptionFragment fragment) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Indexes the group first, then that group's dose list, so both positions must be in
        // range.
        return this._listDataHeader.get(groupPosition).getList().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so doses in different groups share ids; hasStableIds
        // reports false accordingly.
        return childPosition;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout's root layout attributes are not
            // applied from a parent here.
            convertView = infalInflater.inflate(R.layout.tabvaccinationlistitem, null);
        }

        CheckBox vaccine_check = convertView.findViewById(R.id.vaccine_check);
        // The listener is removed before setChecked below, so restoring a recycled row's state
        // does not fire the listener left from the dose it showed before, which would add or
        // remove the wrong prescription.
        vaccine_check.setOnCheckedChangeListener(null);
        final TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);
        TextView due_date = (TextView) convertView
                .findViewById(R.id.due_date);
        TextView givendate = (TextView) convertView
                .findViewById(R.id.givendate);
        final TextView subtitle = (TextView) convertView
                .findViewById(R.id.subtitle);

        // Background circle colour follows the dose's status label
        LinearLayout llimg = convertView.findViewById(R.id.llimg);
        // Labels are matched case-insensitively against five colour names; a label matching none
        // of them leaves whatever background the row already had.
        if (_listDataHeader.get(groupPosition).getList().get(childPosition).getLabel().equalsIgnoreCase("GRAY"))
        {
            llimg.setBackground(_context.getResources().getDrawable(R.drawable.circlegray));
        }
        else if (_listDataHeader.get(groupPosition).getList().get(childPosition).getLabel().equalsIgnoreCase("RED"))
        {
            llimg.setBackground(_context.getResources().getDrawable(R.drawable.circlered));
        }
        else if (_listDataHeader.get(groupPosition).getList().get(childPosition).getLabel().equalsIgnoreCase("GREEN"))
        {
            llimg.setBackground(_context.getResources().getDrawable(R.drawable.circle_green));
        }
        else if (_listDataHeader.get(groupPosition).getList().get(childPosition).getLabel().equalsIgnoreCase("YELLOW"))
        {
            llimg.setBackground(_context.getResources().getDrawable(R.drawable.yellow_circle));
        }
        else if (_listDataHeader.get(groupPosition).getList().get(childPosition).getLabel().equalsIgnoreCase("BLACK"))
        {
            llimg.setBackground(_context.getResources().getDrawable(R.drawable.black_circle));
        }

        ImageView vaccineimg = convertView.findViewById(R.id.vaccineimg);
        // Only ORAL and INJECTABLE set an icon; any other type keeps the icon already in the row.
        if (_listDataHeader.get(groupPosition).getList().get(childPosition).getVac_type().equalsIgnoreCase("ORAL"))
        {
            vaccineimg.setImageResource(R.drawable.dropper);
        }
        else if (_listDataHeader.get(groupPosition).getList().get(childPosition).getVac_type().equalsIgnoreCase("INJECTABLE"))
        {
            vaccineimg.setImageResource(R.drawable.vaccine);
        }

        txtListChild.setText(_listDataHeader.get(groupPosition).getList().get(childPosition).getDose_name());
        due_date.setText("Due- "+_listDataHeader.get(groupPosition).getList().get(childPosition).getLabel_vac_date());
        givendate.setText("Given- "+_listDataHeader.get(groupPosition).getList().get(childPosition).getLabel_given_date());
        // The subtitle shows the dose's due date value, separate from the prefixed due label
        // above.
        subtitle.setText(_listDataHeader.get(groupPosition).getList().get(childPosition).getDue_date());


        // The checkbox mirrors the flag stored on the dose, so checked state survives scrolling
        // and recycling.
        boolean is_selected = _listDataHeader.get(groupPosition).getList().get(childPosition).isSelected();
        if (is_selected) {
            vaccine_check.setChecked(true);
        } else {
            vaccine_check.setChecked(false);
        }

        vaccine_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Adding passes the group and child positions while removing passes the dose
                    // id; the fragment is called before the dose flag is updated.
                    fragment.add_vaccine_prescription(groupPosition, childPosition);
                    _listDataHeader.get(groupPosition).getList().get(childPosition).setSelected(true);
                } else {
                    fragment.remove_vaccine_prescription(_listDataHeader.get(groupPosition).getList().get(childPosition).getId());
                    _listDataHeader.get(groupPosition).getList().get(childPosition).setSelected(false);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // One child row per dose in the group; an empty dose list gives a group with no children.
        return this._listDataHeader.get(groupPosition).getList()
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Same reuse rule as the dose rows: inflate only when no view is passed in.
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        final ImageView arrow = convertView.findViewById(R.id.arrow);
        // The arrow shows the current state: up when the group is open, down when closed.
        if (isExpanded) {
            arrow.setImageResource(R.drawable.up_blue);
        } else {
            arrow.setImageResource(R.drawable.down_blue);
        }

        VaccineMainList headerTitle = (VaccineMainList) getGroup(groupPosition);
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        final TextView subtitle = (TextView) convertView
                .findViewById(R.id.subtitle);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle.getTitle());

        subtitle.setText(headerTitle.getSub_title());
        // The sub-title text is set but the view is then hidden, so it never shows in the group
        // row.
        subtitle.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across changes to the list.
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
