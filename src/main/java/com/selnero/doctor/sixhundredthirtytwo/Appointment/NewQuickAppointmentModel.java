/*
 * A plain holder of strings and nested lists with no logic of its own; each screen fills only the
 * fields its rows use and leaves the rest null. The settings screen nests an address's time ranges
 * inside its row through time_array_list, while the booking screen keeps one flat list per row
 * kind. Marks are plain strings that the screens compare themselves: YES and NO, often
 * case-insensitively, and SELECTED, always exactly.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import java.util.ArrayList;

/**
 * One row of the appointment screens: a date, a day, an address with its time ranges, a time
 * slot, a service or a filter tag, with the YES/NO and SELECTED marks that the adapters keep.
 */
public class NewQuickAppointmentModel {

    /**
     * A booking date as the server sends it, several fields joined by "##"; the booking screen
     * sends only the fifth field back.
     */
    private String date;
    private String day;
    /**
     * YES or NO selection of a date row or a weekday row; the settings screen flips it on each
     * tap.
     */
    private String selected_date;
    /**
     * Whether a date is blocked, as the server last reported it; "NO" when the server leaves it
     * out.
     */
    private String is_date_blocked;
    private String address;
    private ArrayList<NewQuickAppointmentModel> address_array_list;
    /**
     * An address's from/to ranges on the settings screen; never empty after a load, since a
     * default range is added to an address that has none.
     */
    private ArrayList<NewQuickAppointmentModel> time_array_list;
    private String from_time;
    private String to_time;
    /**
     * The slot value sent back as is to book it or to block it.
     */
    private String slot;
    private String queue_number;
    /**
     * Slot status from the server; "BLOCKED" is the only value the block-or-unblock choice checks.
     */
    private String status;
    /**
     * "NO", or "SELECTED" for the one slot chosen to book or for each slot marked for blocking;
     * compared with equals, so case matters.
     */
    private String set_selected_slot;
    private String tag_name;
    /**
     * The YES/NO tick shared by address, service and filter rows.
     */
    private String tag_selected;
    private String filter_tag_name;
    /**
     * A filter's count kept as the server's string, never parsed.
     */
    private String filter_count;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public String getIs_date_blocked() {
        return is_date_blocked;
    }

    public void setIs_date_blocked(String is_date_blocked) {
        this.is_date_blocked = is_date_blocked;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<NewQuickAppointmentModel> getAddress_array_list() {
        return address_array_list;
    }

    public void setAddress_array_list(ArrayList<NewQuickAppointmentModel> address_array_list) {
        this.address_array_list = address_array_list;
    }

    public ArrayList<NewQuickAppointmentModel> getTime_array_list() {
        return time_array_list;
    }

    public void setTime_array_list(ArrayList<NewQuickAppointmentModel> time_array_list) {
        this.time_array_list = time_array_list;
    }

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getQueue_number() {
        return queue_number;
    }

    public void setQueue_number(String queue_number) {
        this.queue_number = queue_number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSet_selected_slot() {
        return set_selected_slot;
    }

    public void setSet_selected_slot(String set_selected_slot) {
        this.set_selected_slot = set_selected_slot;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getTag_selected() {
        return tag_selected;
    }

    public void setTag_selected(String tag_selected) {
        this.tag_selected = tag_selected;
    }

    public String getFilter_tag_name() {
        return filter_tag_name;
    }

    public void setFilter_tag_name(String filter_tag_name) {
        this.filter_tag_name = filter_tag_name;
    }

    public String getFilter_count() {
        return filter_count;
    }

    public void setFilter_count(String filter_count) {
        this.filter_count = filter_count;
    }
}
