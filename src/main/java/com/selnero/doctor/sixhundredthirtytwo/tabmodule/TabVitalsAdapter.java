/*
 * Shows one row per vital with its name, unit and an input field, then collects what was typed
 * into a JSON string. printAllEditTextValues rebuilds vital_values from the EditTexts of rows
 * currently attached to the RecyclerView and then calls getValue. getValue pads vital_values by
 * index to match data and builds an object whose vital_array holds vital_id, patient_vital_id and
 * value for each vital. It returns an empty string when every value is empty. vital_values is
 * shared state, so calling getValue alone uses whatever the last collection left in it.
 */
package com.selnero.doctor.sixhundredthirtytwo.tabmodule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabVitalsAdapter extends RecyclerView.Adapter<TabVitalsAdapter.ViewHolder> {

    List<TabDataModal> data;
    /**
     * Typed values gathered from the visible rows, paired with data by index in getValue.
     */
    List<TabDataModal> vital_values = new ArrayList<>();
    /**
     * The list this adapter feeds, kept so typed values can be read back from its attached rows.
     */
    RecyclerView tab_vitals_list;
    private LayoutInflater layoutInflater;
    private Context context;

    public TabVitalsAdapter(Context context, List<TabDataModal> data, RecyclerView tab_vitals_list) {
        this.data = data;
        this.context = context;
        this.tab_vitals_list = tab_vitals_list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tab_vitals_list_layout, parent, false);

        itemView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ViewHolder v = new ViewHolder(itemView);
        return v;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tab_vitals_name.setText(data.get(position).getVital_name());
        holder.tab_vitals_unit.setText(data.get(position).getVital_unit());

        // Vital "9" takes free text, all others take decimal numbers
        if (data.get(position).getVital_id().equalsIgnoreCase("9")) {
            // Text rows capitalise the first letter of each sentence.
            holder.tab_vitals_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        } else {
            // Number plus decimal flag allows digits and a decimal point but not a sign, so
            // negative values cannot be typed.
            holder.tab_vitals_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means a holder is only reused at the position it
        // was created for, which keeps typed text attached to its row.
        return position;
    }


    public String getValue() {

        String jsonStr;
        JSONArray jsonArray = new JSONArray();


        boolean is_null = true;
        // Pad missing entries with empty values so every vital has one
        if (data.size() != vital_values.size()) {
            for (int i = 0; i < data.size(); i++) {
                // Adds an entry only for indices past the end; for example, with 5 vitals and 3
                // collected values, indices 3 and 4 get the vitals' ids with empty values.
                if ((i + 1) > vital_values.size()) {
                    TabDataModal tabDataModal = new TabDataModal();

                    tabDataModal.setVital_id(data.get(i).getVital_id());
                    tabDataModal.setVital_value("");
                    vital_values.add(tabDataModal);
                }
            }
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject vital_value = new JSONObject();
            try {
                vital_value.put("vital_id", data.get(i).getVital_id());
                vital_value.put("patient_vital_id", data.get(i).getPatient_vital_id());

                // Both branches store the same value; only a non-empty value clears is_null.
                if (!vital_values.get(i).getVital_value().equalsIgnoreCase("")) {
                    vital_value.put("value", vital_values.get(i).getVital_value());
                    is_null = false;
                } else {
                    vital_value.put("value", vital_values.get(i).getVital_value());
                }
            } catch (JSONException e) {
                // On a JSONException the object, possibly partly filled, is still added to the
                // array.
                e.printStackTrace();
            }
            jsonArray.put(vital_value);
        }
        JSONObject vitalsObj = new JSONObject();
        try {
            vitalsObj.put("vital_array", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty string when no vital has a value
        if (is_null) {
            jsonStr = "";
        } else {
            jsonStr = vitalsObj.toString();
        }
        return jsonStr;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tab_vitals_name, tab_vitals_unit;
        EditText tab_vitals_value;

        public ViewHolder(View v) {
            super(v);
            tab_vitals_name = v.findViewById(R.id.tab_vitals_name);
            tab_vitals_unit = v.findViewById(R.id.tab_vitals_unit);
            tab_vitals_value = v.findViewById(R.id.tab_vitals_value);


        }
    }

    public String printAllEditTextValues() {
        vital_values.clear();
        // Counts attached child views, not data items; with 10 vitals and 6 rows on screen, only
        // positions 0 to 5 are checked.
        int childCount = tab_vitals_list.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // A position with no holder fails the instanceof test and is skipped, so later values
            // shift to lower indices in vital_values.
            if (tab_vitals_list.findViewHolderForLayoutPosition(i) instanceof ViewHolder) {
                ViewHolder childHolder = (ViewHolder) tab_vitals_list.findViewHolderForLayoutPosition(i);
                if (vital_values.size() > 0) {
                    boolean is_match = false;
                    for (int j = 0; j < vital_values.size(); j++) {
                        // Scans every collected entry; a vital id already present means this row's
                        // value is not added again.
                        if (vital_values.get(j).getVital_id().equalsIgnoreCase(data.get(i).getVital_id())) {
                            is_match = true;
                        }
                    }
                    if (!is_match) {
                        TabDataModal tabDataModal = new TabDataModal();
                        tabDataModal.setVital_id(data.get(i).getVital_id());
                        tabDataModal.setVital_value(childHolder.tab_vitals_value.getText().toString());
                        vital_values.add(tabDataModal);
                    }
                } else {
                    TabDataModal tabDataModal = new TabDataModal();
                    tabDataModal.setVital_id(data.get(i).getVital_id());
                    tabDataModal.setVital_value(childHolder.tab_vitals_value.getText().toString());
                    vital_values.add(tabDataModal);

                }
            }

        }
        // Builds the JSON from the freshly collected values, padding the rest with empty values.
        return getValue();
    }
}
