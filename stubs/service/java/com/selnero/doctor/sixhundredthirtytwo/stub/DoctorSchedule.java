/*
 * Stand-in for the clinic web service's doctor schedule (new_get_doctor_appointment_schedule):
 * the dates the doctor sits, at which addresses, in which time ranges.
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DoctorSchedule {

    /** One date: each address the doctor sits at, with its from/to time ranges ({from, to} each). */
    public final Map<String, Map<String, List<String[]>>> days = new LinkedHashMap<>();

    public DoctorSchedule(ClinicServer server) {
        add("Mon, 04 Mar 2024", "City Clinic, 12 Main Road", "09:00 AM", "01:00 PM");
        add("Mon, 04 Mar 2024", "City Clinic, 12 Main Road", "05:00 PM", "08:00 PM");
        add("Mon, 04 Mar 2024", "Lake View Hospital, Sector 5", "02:00 PM", "04:00 PM");
        add("Tue, 05 Mar 2024", "City Clinic, 12 Main Road", "10:00 AM", "02:00 PM");
        add("Tue, 05 Mar 2024", "Lake View Hospital, Sector 5", "06:00 PM", "09:00 PM");
        server.on("new_get_doctor_appointment_schedule", this::schedule);
    }

    /** Adds a time range at an address on a date. */
    private void add(String date, String address, String from, String to) {
        Map<String, List<String[]>> addresses = days.get(date);
        if (addresses == null) {
            addresses = new LinkedHashMap<>();
            days.put(date, addresses);
        }
        List<String[]> times = addresses.get(address);
        if (times == null) {
            times = new ArrayList<>();
            addresses.put(address, times);
        }
        times.add(new String[]{from, to});
    }

    private synchronized JSONObject schedule(JSONObject request) throws Exception {
        if (days.isEmpty()) {
            return ClinicServer.reply(0, "No schedule found");
        }
        JSONArray scheduleList = new JSONArray();
        for (Map.Entry<String, Map<String, List<String[]>>> day : days.entrySet()) {
            JSONArray addressList = new JSONArray();
            for (Map.Entry<String, List<String[]>> address : day.getValue().entrySet()) {
                JSONArray timeList = new JSONArray();
                for (String[] range : address.getValue()) {
                    timeList.put(new JSONObject().put("from_time", range[0]).put("to_time", range[1]));
                }
                addressList.put(new JSONObject().put("address", address.getKey()).put("time_list", timeList));
            }
            scheduleList.put(new JSONObject().put("date", day.getKey()).put("address_list", addressList));
        }
        return ClinicServer.reply(1, "Schedule").put("data", new JSONObject().put("schedule_list", scheduleList));
    }
}
