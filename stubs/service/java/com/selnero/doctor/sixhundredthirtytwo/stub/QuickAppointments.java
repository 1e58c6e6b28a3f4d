/*
 * Stand-in for the clinic web service's booking and appointment-settings actions: the doctor's
 * addresses with their time ranges and working days (New_Quick_Appointment_Setting), and the dates,
 * time slots, blocks, bookings, services and recent patients of the booking screen
 * (New_Quick_Book_Appointment). A date's slots are cut from its address's time ranges, one every
 * SLOT_MINUTES; each answer is computed from this state.
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QuickAppointments {

    static final int SLOT_MINUTES = 30;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    /** One address of the doctor: ticked or not, with its from/to ranges ("hh:mm AM"). */
    public static class Address {
        public String name;
        public boolean selected;
        public final List<String[]> ranges = new ArrayList<>();

        public Address(String name, boolean selected, String... fromTo) {
            this.name = name;
            this.selected = selected;
            for (int i = 0; i + 1 < fromTo.length; i += 2) {
                ranges.add(new String[]{fromTo[i], fromTo[i + 1]});
            }
        }
    }

    /** One recent patient; photo is an image address, or "". */
    public static class Patient {
        public final String id, name, mobile, gender, photo;

        public Patient(String id, String name, String mobile, String gender, String photo) {
            this.id = id;
            this.name = name;
            this.mobile = mobile;
            this.gender = gender;
            this.photo = photo;
        }
    }

    public final List<Address> addresses = new ArrayList<>();
    /** Week days in order, with whether the doctor works on them. */
    public final Map<String, Boolean> days = new LinkedHashMap<>();
    /** The services offered are the doctor's categories (the category area). */
    private final Categories services;
    public final List<Patient> patients = new ArrayList<>();
    /** How many dates, from today, the booking screen offers. */
    public int dateCount = 5;
    /** Blocked dates (yyyy-MM-dd). */
    public final Set<String> blockedDates = new HashSet<>();
    /** Blocked slots, keyed address|date|slot. */
    public final Set<String> blockedSlots = new HashSet<>();
    /** Bookings: address|date|slot to the patient's id. */
    public final Map<String, String> bookings = new HashMap<>();

    public QuickAppointments(ClinicServer server) {
        services = server.categories;
        addresses.add(new Address("City Clinic, MG Road", true, "10:00 AM", "12:00 PM"));
        addresses.add(new Address("Lake View Hospital", false, "05:00 PM", "06:30 PM"));
        for (String day : new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}) {
            days.put(day, !day.equals("Sun"));
        }
        patients.add(new Patient("101", "Asha Rao", "9876500001", "FEMALE", server.baseUrl() + "photo.png"));
        patients.add(new Patient("102", "Ravi Kumar", "9876500002", "MALE", ""));
        patients.add(new Patient("103", "Meena Iyer", "9876500003", "FEMALE", ""));

        server.on("new_get_doctor_appointment_setting", request -> ClinicServer.reply(1, "Appointment settings")
                .put("data", new JSONObject().put("address_list", addressList()).put("day_list", dayList())));
        server.on("new_save_doctor_appointment_setting", this::save);
        server.on("new_get_book_appointment_detail", request -> ClinicServer.reply(1, "Booking details")
                .put("data", detail()));
        server.on("new_get_recent_patient_list", request -> ClinicServer.reply(1, "Recent patients")
                .put("data", new JSONObject().put("recent_patient_list", patientList(request.optString("filter", "ALL")))));
        server.on("new_get_appointment_time_slot", request -> ClinicServer.reply(1, "Time slots")
                .put("data", new JSONObject().put("slot_list", slotList(request.getString("address"), request.getString("date")))));
        server.on("new_block_appointment", this::block);
        server.on("new_book_appointment", this::book);
    }

    JSONArray addressList() throws Exception {
        JSONArray list = new JSONArray();
        for (Address address : addresses) {
            JSONArray times = new JSONArray();
            for (String[] range : address.ranges) {
                times.put(new JSONObject().put("from_time", range[0]).put("to_time", range[1]));
            }
            list.put(new JSONObject().put("address", address.name).put("is_selected", address.selected ? "YES" : "NO")
                    .put("time_list", times));
        }
        return list;
    }

    JSONArray dayList() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Boolean> day : days.entrySet()) {
            list.put(new JSONObject().put("day", day.getKey()).put("is_selected", day.getValue() ? "YES" : "NO"));
        }
        return list;
    }

    /** Replaces the addresses' ticks and ranges and the days with what the screen sent, once all of it is valid. */
    JSONObject save(JSONObject request) throws Exception {
        JSONArray list = request.getJSONArray("address_list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject sent = list.getJSONObject(i);
            Address address = address(sent.getString("address"));
            if (address == null) {
                return ClinicServer.reply(0, "Unknown address " + sent.getString("address"));
            }
            JSONArray times = sent.getJSONArray("time_list");
            for (int k = 0; k < times.length(); k++) {
                String from = times.getJSONObject(k).getString("from_time");
                String to = times.getJSONObject(k).getString("to_time");
                if (!LocalTime.parse(from, TIME).isBefore(LocalTime.parse(to, TIME))) {
                    return ClinicServer.reply(0, "From time must be before to time at " + address.name);
                }
            }
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject sent = list.getJSONObject(i);
            Address address = address(sent.getString("address"));
            address.selected = sent.optString("is_selected").equalsIgnoreCase("YES");
            address.ranges.clear();
            JSONArray times = sent.getJSONArray("time_list");
            for (int k = 0; k < times.length(); k++) {
                address.ranges.add(new String[]{times.getJSONObject(k).getString("from_time"), times.getJSONObject(k).getString("to_time")});
            }
        }
        JSONArray dayList = request.getJSONArray("day_list");
        for (int i = 0; i < dayList.length(); i++) {
            days.put(dayList.getJSONObject(i).getString("day"), dayList.getJSONObject(i).optString("is_selected").equalsIgnoreCase("YES"));
        }
        return ClinicServer.reply(1, "Settings saved");
    }

    Address address(String name) {
        for (Address address : addresses) {
            if (address.name.equals(name)) {
                return address;
            }
        }
        return null;
    }

    /** The dates offered, from today, as d##day##month##year##yyyy-MM-dd. */
    List<String> dates() {
        List<String> dates = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < dateCount; i++) {
            dates.add(today.plusDays(i).format(DateTimeFormatter.ofPattern("dd'##'EEE'##'MMM'##'yyyy'##'yyyy-MM-dd", Locale.US)));
        }
        return dates;
    }

    JSONObject detail() throws Exception {
        JSONArray addressList = new JSONArray();
        for (Address address : addresses) {
            addressList.put(new JSONObject().put("address", address.name));
        }
        JSONArray dateList = new JSONArray();
        for (String date : dates()) {
            dateList.put(new JSONObject().put("date", date)
                    .put("is_blocked", blockedDates.contains(date.substring(date.lastIndexOf("##") + 2)) ? "YES" : "NO"));
        }
        JSONArray serviceList = new JSONArray();
        for (JSONObject category : services.categories.toArray(new JSONObject[0])) {
            serviceList.put(new JSONObject().put("service_name", category.getString("category_name")));
        }
        JSONArray filterList = new JSONArray();
        for (String filter : new String[]{"ALL", "MALE", "FEMALE"}) {
            filterList.put(new JSONObject().put("filter_name", filter).put("filter_count", patientList(filter).length()));
        }
        return new JSONObject().put("address_list", addressList).put("date_list", dateList).put("service_list", serviceList)
                .put("filter_list", filterList).put("recent_patient_list", patientList("ALL"));
    }

    /** The patients of a filter: ALL, or those of one gender. */
    JSONArray patientList(String filter) throws Exception {
        JSONArray list = new JSONArray();
        for (Patient patient : patients) {
            if (filter.equals("ALL") || filter.equalsIgnoreCase(patient.gender)) {
                list.put(new JSONObject().put("customer_id", patient.id).put("customer_name", patient.name)
                        .put("customer_mobile", patient.mobile).put("customer_gender", patient.gender).put("customer_profile", patient.photo));
            }
        }
        return list;
    }

    /** The slots of an address on a date, one per SLOT_MINUTES of each range, numbered in order. */
    List<String> slots(String addressName) {
        List<String> slots = new ArrayList<>();
        Address address = address(addressName);
        if (address == null) {
            return slots;
        }
        for (String[] range : address.ranges) {
            LocalTime to = LocalTime.parse(range[1], TIME);
            for (LocalTime time = LocalTime.parse(range[0], TIME); time.isBefore(to); time = time.plusMinutes(SLOT_MINUTES)) {
                slots.add(time.format(TIME));
            }
        }
        return slots;
    }

    /** AVAILABLE, BLOCKED or BOOKED. */
    String status(String address, String date, String slot) {
        String key = address + "|" + date + "|" + slot;
        return bookings.containsKey(key) ? "BOOKED" : blockedSlots.contains(key) ? "BLOCKED" : "AVAILABLE";
    }

    JSONArray slotList(String address, String date) throws Exception {
        JSONArray list = new JSONArray();
        List<String> slots = slots(address);
        for (int i = 0; i < slots.size(); i++) {
            list.put(new JSONObject().put("slot", slots.get(i)).put("queue_number", String.valueOf(i + 1))
                    .put("status", status(address, date, slots.get(i))));
        }
        return list;
    }

    /** Blocks a date or the sent slots when is_blocked is NO, unblocks them when it is YES. */
    JSONObject block(JSONObject request) throws Exception {
        boolean block = !request.optString("is_blocked").equalsIgnoreCase("YES");
        String date = request.getString("date");
        if (request.getString("block_by").equals("DATE")) {
            if (block) {
                blockedDates.add(date);
            } else {
                blockedDates.remove(date);
            }
            return ClinicServer.reply(1, block ? "Date blocked" : "Date unblocked")
                    .put("data", new JSONObject().put("is_blocked", block ? "YES" : "NO"));
        }
        String address = request.getString("address");
        JSONArray slots = request.getJSONArray("slot_list");
        for (int i = 0; i < slots.length(); i++) {
            String slot = slots.getString(i);
            if (!slots(address).contains(slot) || status(address, date, slot).equals("BOOKED")) {
                return ClinicServer.reply(0, "Slot " + slot + " cannot be blocked");
            }
        }
        for (int i = 0; i < slots.length(); i++) {
            String key = address + "|" + date + "|" + slots.getString(i);
            if (block) {
                blockedSlots.add(key);
            } else {
                blockedSlots.remove(key);
            }
        }
        return ClinicServer.reply(1, block ? "Slots blocked" : "Slots unblocked");
    }

    /** Books an available slot of an unblocked date for a known patient. */
    JSONObject book(JSONObject request) throws Exception {
        String address = request.getString("address");
        String date = request.getString("date");
        String slot = request.getString("slot");
        String patient = request.getString("customer_id");
        if (blockedDates.contains(date)) {
            return ClinicServer.reply(0, "This date is blocked");
        }
        if (!slots(address).contains(slot) || !status(address, date, slot).equals("AVAILABLE")) {
            return ClinicServer.reply(0, "This slot is not available");
        }
        boolean known = false;
        for (Patient p : patients) {
            known |= p.id.equals(patient);
        }
        if (!known) {
            return ClinicServer.reply(0, "Unknown patient");
        }
        bookings.put(address + "|" + date + "|" + slot, patient);
        return ClinicServer.reply(1, "Appointment booked for " + slot);
    }
}
