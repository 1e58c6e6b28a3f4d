package com.selnero.doctor.sixhundredthirtytwo.tabmodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.VaccineMainList;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_get_patient_vaccine_chart;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_get_patient_vital_list;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_save_patient_prescription;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;
import com.selnero.doctor.sixhundredthirtytwo.views.AnimatedExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The prescription tab of a patient (argument "patient_id"): the vaccine chart, whose ticked doses
 * make the prescription, and the vitals rows. Saving sends the ticked doses' ids and the typed vitals
 * (TabVitalsAdapter.printAllEditTextValues(), empty when none was typed).
 */
public class TabPrescriptionFragment extends Fragment implements WSEventListener {

    AnimatedExpandableListView vaccine_list;
    RecyclerView tab_vitals_list;
    Button save_prescription;
    ArrayList<VaccineMainList> vaccineMainLists = new ArrayList<>();
    ArrayList<TabDataModal> vitalList = new ArrayList<>();
    /** The doses ticked for the prescription, in the order they were ticked. */
    ArrayList<VaccineSubList> vaccine_prescription = new ArrayList<>();
    TabVaccineAdapter tabVaccineAdapter;
    TabVitalsAdapter tabVitalsAdapter;
    String patient_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_prescription_fragment, container, false);
        vaccine_list = view.findViewById(R.id.vaccine_list);
        tab_vitals_list = view.findViewById(R.id.tab_vitals_list);
        save_prescription = view.findViewById(R.id.save_prescription);
        tab_vitals_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        patient_id = getArguments() == null ? "" : getArguments().getString("patient_id", "");

        save_prescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_patient_prescription();
            }
        });

        get_patient_vaccine_chart();
        get_patient_vital_list();
        return view;
    }

    public void get_patient_vaccine_chart() {
        Util.showProDialog(getActivity());
        Cmd cmd = new CMD_get_patient_vaccine_chart();
        cmd.addData("patient_id", patient_id);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    public void get_patient_vital_list() {
        Cmd cmd = new CMD_get_patient_vital_list();
        cmd.addData("patient_id", patient_id);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    public void save_patient_prescription() {
        JSONArray vaccine_ids = new JSONArray();
        for (VaccineSubList dose : vaccine_prescription) {
            vaccine_ids.put(dose.getId());
        }
        Util.showProDialog(getActivity());
        Cmd cmd = new CMD_save_patient_prescription();
        cmd.addData("patient_id", patient_id);
        cmd.addData("vaccine_ids", vaccine_ids);
        cmd.addData("vital_array", tabVitalsAdapter == null ? "" : tabVitalsAdapter.printAllEditTextValues());
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    /** Called by TabVaccineAdapter when the dose at these positions is ticked. */
    public void add_vaccine_prescription(int groupPosition, int childPosition) {
        vaccine_prescription.add(vaccineMainLists.get(groupPosition).getList().get(childPosition));
    }

    /** Called by TabVaccineAdapter when the dose with this id is unticked. */
    public void remove_vaccine_prescription(String id) {
        for (int i = 0; i < vaccine_prescription.size(); i++) {
            if (vaccine_prescription.get(i).getId().equals(id)) {
                vaccine_prescription.remove(i);
                return;
            }
        }
    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        Util.dimissProDialog();
        if (getActivity() == null) {
            return;
        }
        if (!nResponse.isSuccess()) {
            Toast.makeText(getActivity(), nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject data = new JSONObject(nResponse.respStr).optJSONObject("data");
            if (nResponse.action.equals("get_patient_vaccine_chart")) {
                JSONArray groups = data.getJSONArray("list");
                vaccineMainLists.clear();
                vaccine_prescription.clear();
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    VaccineMainList vaccineMainList = new VaccineMainList();
                    vaccineMainList.setTitle(group.optString("title"));
                    vaccineMainList.setSub_title(group.optString("sub_title"));
                    JSONArray doses = group.getJSONArray("list");
                    for (int j = 0; j < doses.length(); j++) {
                        JSONObject dose = doses.getJSONObject(j);
                        VaccineSubList vaccineSubList = new VaccineSubList();
                        vaccineSubList.setId(dose.optString("id"));
                        vaccineSubList.setDose_name(dose.optString("dose_name"));
                        vaccineSubList.setLabel(dose.optString("label"));
                        vaccineSubList.setVac_type(dose.optString("vac_type"));
                        vaccineSubList.setLabel_vac_date(dose.optString("label_vac_date"));
                        vaccineSubList.setLabel_given_date(dose.optString("label_given_date"));
                        vaccineSubList.setDue_date(dose.optString("due_date"));
                        vaccineMainList.getList().add(vaccineSubList);
                    }
                    vaccineMainLists.add(vaccineMainList);
                }
                tabVaccineAdapter = new TabVaccineAdapter(getActivity(), vaccineMainLists, this);
                vaccine_list.setAdapter(tabVaccineAdapter);
            } else if (nResponse.action.equals("get_patient_vital_list")) {
                JSONArray vitals = data.getJSONArray("list");
                vitalList.clear();
                for (int i = 0; i < vitals.length(); i++) {
                    JSONObject vital = vitals.getJSONObject(i);
                    TabDataModal tabDataModal = new TabDataModal();
                    tabDataModal.setVital_id(vital.optString("vital_id"));
                    tabDataModal.setVital_name(vital.optString("vital_name"));
                    tabDataModal.setVital_unit(vital.optString("vital_unit"));
                    tabDataModal.setPatient_vital_id(vital.optString("patient_vital_id"));
                    vitalList.add(tabDataModal);
                }
                tabVitalsAdapter = new TabVitalsAdapter(getActivity(), vitalList, tab_vitals_list);
                tab_vitals_list.setAdapter(tabVitalsAdapter);
            } else if (nResponse.action.equals("save_patient_prescription")) {
                Toast.makeText(getActivity(), nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
