/*
 * Stand-in for the clinic web service's prescription area: each patient's vaccine chart and vitals,
 * and the prescriptions the prescription tab saves (the ticked doses and the typed vitals).
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Prescriptions {

    /** Patient id to vaccine chart: groups {title, sub_title, list: doses}. */
    public final Map<String, JSONArray> vaccineCharts = new ConcurrentHashMap<>();
    /** Patient id to vitals {vital_id, vital_name, vital_unit, patient_vital_id}. */
    public final Map<String, JSONArray> vitals = new ConcurrentHashMap<>();
    /** Saved prescriptions {prescription_id, patient_id, vaccine_ids, vital_array}, oldest first. */
    public final List<JSONObject> saved = new ArrayList<>();

    public Prescriptions(ClinicServer server) {
        try {
            vaccineCharts.put("1", new JSONArray()
                    .put(group("At Birth", "0 days",
                            dose("11", "BCG", "GREEN", "INJECTABLE", "01-01-2024", "01-01-2024", "At birth"),
                            dose("12", "OPV 0", "GREEN", "ORAL", "01-01-2024", "02-01-2024", "At birth")))
                    .put(group("6 Weeks", "42 days",
                            dose("21", "DTwP 1", "RED", "INJECTABLE", "12-02-2024", "", "Overdue"),
                            dose("22", "OPV 1", "YELLOW", "ORAL", "12-02-2024", "", "Due now"),
                            dose("23", "Hep B 2", "GRAY", "INJECTABLE", "12-02-2024", "", "Upcoming"))));
            vitals.put("1", new JSONArray()
                    .put(vital("1", "Height", "cm", "101"))
                    .put(vital("2", "Weight", "kg", "102"))
                    .put(vital("9", "Notes", "", "109")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("get_patient_vaccine_chart", request -> {
            JSONArray chart = vaccineCharts.get(request.optString("patient_id"));
            return chart == null ? ClinicServer.reply(0, "No such patient")
                    : ClinicServer.reply(1, "Vaccine chart").put("data", new JSONObject().put("list", chart));
        });
        server.on("get_patient_vital_list", request -> {
            JSONArray list = vitals.get(request.optString("patient_id"));
            return list == null ? ClinicServer.reply(0, "No such patient")
                    : ClinicServer.reply(1, "Vitals").put("data", new JSONObject().put("list", list));
        });
        server.on("save_patient_prescription", this::save);
    }

    private JSONObject save(JSONObject request) throws Exception {
        String patientId = request.optString("patient_id");
        JSONArray chart = vaccineCharts.get(patientId);
        if (chart == null) {
            return ClinicServer.reply(0, "No such patient");
        }
        JSONArray doses = request.optJSONArray("vaccine_ids");
        doses = doses == null ? new JSONArray() : doses;
        for (int i = 0; i < doses.length(); i++) {
            if (!hasDose(chart, doses.getString(i))) {
                return ClinicServer.reply(0, "Unknown dose " + doses.getString(i));
            }
        }
        String vitalText = request.optString("vital_array");
        JSONArray vitalArray = vitalText.isEmpty() ? new JSONArray()
                : new JSONObject(vitalText).getJSONArray("vital_array");
        if (doses.length() == 0 && vitalArray.length() == 0) {
            return ClinicServer.reply(0, "Nothing to prescribe");
        }
        synchronized (saved) {
            String id = String.valueOf(saved.size() + 1);
            saved.add(new JSONObject().put("prescription_id", id).put("patient_id", patientId)
                    .put("vaccine_ids", doses).put("vital_array", vitalArray));
            return ClinicServer.reply(1, "Prescription saved: " + doses.length() + " dose(s)")
                    .put("data", new JSONObject().put("prescription_id", id));
        }
    }

    private static boolean hasDose(JSONArray chart, String id) {
        for (int i = 0; i < chart.length(); i++) {
            JSONArray doses = chart.optJSONObject(i).optJSONArray("list");
            for (int j = 0; j < doses.length(); j++) {
                if (doses.optJSONObject(j).optString("id").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject group(String title, String subTitle, JSONObject... doses) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject dose : doses) {
            list.put(dose);
        }
        return new JSONObject().put("title", title).put("sub_title", subTitle).put("list", list);
    }

    private static JSONObject dose(String id, String name, String label, String type, String due,
                                   String given, String dueText) throws Exception {
        return new JSONObject().put("id", id).put("dose_name", name).put("label", label).put("vac_type", type)
                .put("label_vac_date", due).put("label_given_date", given).put("due_date", dueText);
    }

    private static JSONObject vital(String id, String name, String unit, String patientVitalId) throws Exception {
        return new JSONObject().put("vital_id", id).put("vital_name", name).put("vital_unit", unit)
                .put("patient_vital_id", patientVitalId);
    }
}
