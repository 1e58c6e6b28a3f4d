/*
 * Everything starts from the detail request in onCreate; its reply fills the address, date,
 * service and filter lists and the recent patients, then picks the first address and date and asks
 * for their slots. Later taps on an address or a date ask for slots again, and a tap on a filter
 * asks for a new patient list. Every reply reaches onWSResultEvent, which branches on the action
 * name, and each slot reply rebuilds slot_list and its adapter, clearing both the booking choice
 * and any block marking. selected_address and selected_date must point at rows before a slot,
 * block or booking request is built, because those requests read them by index.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.RecentCustomerModel;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Books an appointment: pick an address, a date, one of the date's time slots, services and a recent
 * patient (searchable, or narrowed by a filter), then book. ADMIN and STAFF block or unblock a date
 * by a long press on it, and slots by long presses that mark them and the save_click that sends the
 * marks.
 */
public class New_Quick_Book_Appointment extends AppCompatActivity implements WSEventListener {

    /** Set by the time slot adapter's long press: taps then mark slots for blocking, not booking. */
    public boolean is_long_press_for_slot_block = false;
    /** Sends the slots marked for blocking; shown once a slot is marked. */
    public TextView save_click;

    ImageView back;
    Button book_appointment;
    EditText search_patient;
    RecyclerView address_recycler, date_recycler, time_slot_recycler, service_recycler, filter_recycler, recent_patient_recycler;
    /**
     * Filled from the detail reply; slot_list is replaced by each slot reply.
     */
    ArrayList<NewQuickAppointmentModel> address_list, date_list, slot_list, service_list, filter_list;
    ArrayList<RecentCustomerModel> recent_patient_list;
    New_Quick_Appointment_Address_Adapter address_adapter;
    New_Quick_Appointment_Date_Adapter date_adapter;
    New_Quick_Appointment_TimeSlot_Adapter time_slot_adapter;
    New_Quick_Appointment_Service_Adapter service_adapter;
    New_Quick_Appointment_Filter_Adapter filter_adapter;
    New_Quick_Book_Appointment_Recent_Patient_Adapter recent_patient_adapter;
    /**
     * Row positions, with -1 for nothing chosen; selected_slot indexes slot_list and goes back to
     * -1 on every slot reload, and block_position is the date row a DATE block request was made
     * for.
     */
    int selected_address = -1, selected_date = -1, selected_slot = -1, block_position = -1;
    /**
     * "DATE" or "SLOT" for the block request last sent, so its reply knows whether to update a
     * date row or reload the slots.
     */
    String block_by;
    /**
     * The chosen recent patient, or null; cleared whenever the shown patient list changes, so
     * booking has to wait for a fresh pick.
     */
    RecentCustomerModel selected_patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_quick_book_appointment_layout);
        getSupportActionBar().hide();

        back = (ImageView) findViewById(R.id.back);
        save_click = (TextView) findViewById(R.id.save_click);
        book_appointment = (Button) findViewById(R.id.book_appointment);
        search_patient = (EditText) findViewById(R.id.search_patient);
        address_recycler = (RecyclerView) findViewById(R.id.address_recycler);
        date_recycler = (RecyclerView) findViewById(R.id.date_recycler);
        time_slot_recycler = (RecyclerView) findViewById(R.id.time_slot_recycler);
        service_recycler = (RecyclerView) findViewById(R.id.service_recycler);
        filter_recycler = (RecyclerView) findViewById(R.id.filter_recycler);
        recent_patient_recycler = (RecyclerView) findViewById(R.id.recent_patient_recycler);
        address_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        date_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Slots are laid out four to a row.
        time_slot_recycler.setLayoutManager(new GridLayoutManager(this, 4));
        service_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filter_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recent_patient_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        book_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_book_appointment();
            }
        });
        // Blocks the marked slots, or unblocks them when every marked slot is blocked already.
        save_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark mode ends on this tap, so later slot taps choose a slot for booking again.
                is_long_press_for_slot_block = false;
                save_click.setVisibility(View.GONE);
                // Starts as "YES" and drops to "NO" on any marked slot not yet BLOCKED; marks on
                // one BLOCKED slot and one other slot therefore send "NO", a block request, while
                // marks only on BLOCKED slots send "YES", an unblock.
                String is_blocked = "YES";
                boolean marked = false;
                for (NewQuickAppointmentModel slot : slot_list) {
                    if (slot.getSet_selected_slot().equals("SELECTED")) {
                        marked = true;
                        if (!slot.getStatus().equals("BLOCKED")) {
                            is_blocked = "NO";
                        }
                    }
                }
                // With no marks there is nothing to send, so the slots are only redrawn.
                if (marked) {
                    // Position -1 because a SLOT request is keyed by the marked slots, not by a
                    // date row.
                    blockSlotBy("SLOT", -1, selectedServerDate(), is_blocked);
                } else {
                    time_slot_adapter.notifyDataSetChanged();
                }
            }
        });
        search_patient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is null until the first patient list arrives, so typing before then
                // filters nothing.
                if (recent_patient_adapter != null) {
                    // The selection is a position in the shown list, which the search replaces.
                    selected_patient = null;
                    recent_patient_adapter.setSelected(-1);
                    // showRecentPatients reapplies the same text to each new list, so a search
                    // stays in force across filter changes.
                    recent_patient_adapter.getFilter().filter(s.toString());
                }
            }
        });

        new RowClickListener(address_recycler) {
            @Override
            void onRowClick(int position) {
                address_adapter.setSelected(position);
                selected_address = position;
                // Slots depend on both address and date, so a change of either asks for them
                // again.
                new_get_appointment_time_slot();
            }
        };
        new RowClickListener(date_recycler) {
            @Override
            void onRowClick(int position) {
                // A date tap always passes "YES", while a service tap passes the flipped mark.
                date_adapter.setSelected(position, "YES", false);
                selected_date = position;
                new_get_appointment_time_slot();
            }
        };
        new RowClickListener(service_recycler) {
            @Override
            void onRowClick(int position) {
                String selected = service_list.get(position).getTag_selected();
                // Services toggle independently; equalsIgnoreCase makes any case of "yes" count as
                // ticked.
                service_adapter.setSelected(position, selected.equalsIgnoreCase("YES") ? "NO" : "YES", true);
            }
        };
        new RowClickListener(filter_recycler) {
            @Override
            void onRowClick(int position) {
                filter_adapter.setSelected(position);
                // The tapped filter's name goes out as the filter; the reply replaces the patients
                // and clears the chosen one.
                new_get_recent_patient_list(filter_list.get(position).getFilter_tag_name());
            }
        };
        new RowClickListener(recent_patient_recycler) {
            @Override
            void onRowClick(int position) {
                recent_patient_adapter.setSelected(position);
                // Read through the adapter, whose positions are those of the list as shown, which
                // a search may have narrowed.
                selected_patient = recent_patient_adapter.getItem(position);
            }
        };

        // The only request made on create; every other one follows from its reply or from taps.
        new_get_book_appointment_detail();
    }

    /** A tap on a slot selects it for booking; while marking slots for blocking it marks it too. */
    public void selectSlotForBook(View view, int position) {
        // While marking for blocking, a tap toggles a mark instead of choosing a slot to book.
        if (is_long_press_for_slot_block) {
            selectSlotForBlock(view, position);
            return;
        }
        // Every mark is cleared first, block marks included, so exactly one slot is SELECTED when
        // booking.
        for (NewQuickAppointmentModel slot : slot_list) {
            slot.setSet_selected_slot("NO");
        }
        slot_list.get(position).setSet_selected_slot("SELECTED");
        selected_slot = position;
        time_slot_adapter.notifyDataSetChanged();
    }

    /** Marks the slot for blocking, or clears its mark; the slot chosen for booking is let go. */
    public void selectSlotForBlock(View view, int position) {
        // Without this, the booking slot's SELECTED would be taken for a block mark when
        // save_click collects the marks.
        if (selected_slot != -1) {
            slot_list.get(selected_slot).setSet_selected_slot("NO");
            selected_slot = -1;
        }
        NewQuickAppointmentModel slot = slot_list.get(position);
        // A toggle: marking the same slot twice clears its mark.
        slot.setSet_selected_slot(slot.getSet_selected_slot().equals("SELECTED") ? "NO" : "SELECTED");
        time_slot_adapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to block ("NO", not blocked yet) or unblock ("YES") a date, by = "DATE" with the
     * date's row position, or the marked slots of the selected address and date, by = "SLOT".
     */
    public void blockSlotBy(String by, int position, String date, String isBlocked) {
        try {
            Cmd cmd = new CMD_new_block_appointment();
            cmd.addData("block_by", by);
            // Reads selected_address by index, while the date arrives as an argument.
            cmd.addData("address", address_list.get(selected_address).getAddress());
            cmd.addData("date", date);
            cmd.addData("is_blocked", isBlocked);
            // Only SLOT requests carry slot_list, holding the slot value of each marked slot; a
            // DATE request names just the date.
            if (by.equals("SLOT")) {
                JSONArray slots = new JSONArray();
                for (NewQuickAppointmentModel slot : slot_list) {
                    if (slot.getSet_selected_slot().equals("SELECTED")) {
                        slots.put(slot.getSlot());
                    }
                }
                cmd.addData("slot_list", slots);
            }
            // Recorded before sending so that onWSResultEvent, holding only the reply, knows which
            // case to refresh.
            block_by = by;
            block_position = position;
            Util.showProDialog(this);
            WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        // Dismissed before any branch, so every outcome, including a parse error, leaves the
        // dialog closed.
        Util.dimissProDialog();
        try {
            // Block and booking replies are handled ahead of the general success check, so their
            // message shows on success and on failure alike.
            if (nResponse.action.equals("new_block_appointment")) {
                Toast.makeText(this, nResponse.getMessage(), Toast.LENGTH_SHORT).show();
                if (block_by.equals("DATE")) {
                    if (nResponse.isSuccess()) {
                        JSONObject data = new JSONObject(nResponse.respStr).getJSONObject("data");
                        // The server's is_blocked becomes the row's state; for example, a block of
                        // date row 2 answered with "YES" marks row 2 as blocked.
                        date_list.get(block_position).setIs_date_blocked(data.getString("is_blocked"));
                        date_adapter.notifyDataSetChanged();
                    }
                } else {
                    // Slot blocks reload the slots whether or not they succeeded, and that reload
                    // clears the marks and mark mode.
                    new_get_appointment_time_slot();
                }
                return;
            }
            if (nResponse.action.equals("new_book_appointment")) {
                Toast.makeText(this, nResponse.getMessage(), Toast.LENGTH_SHORT).show();
                if (nResponse.isSuccess()) {
                    // A successful booking changes the slots, so they reload; after a failure the
                    // chosen slot and patient are kept.
                    new_get_appointment_time_slot();
                }
                return;
            }
            // Only the three load actions remain here, and a failure of any of them shows the
            // message and leaves the lists unchanged.
            if (!nResponse.isSuccess()) {
                Toast.makeText(this, nResponse.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            // getJSONObject throws when data is missing, which ends in the catch with nothing
            // rebuilt.
            JSONObject data = new JSONObject(nResponse.respStr).getJSONObject("data");
            if (nResponse.action.equals("new_get_book_appointment_detail")) {
                address_list = new ArrayList<>();
                JSONArray address = data.getJSONArray("address_list");
                for (int i = 0; i < address.length(); i++) {
                    NewQuickAppointmentModel model = new NewQuickAppointmentModel();
                    model.setAddress(address.getJSONObject(i).optString("address"));
                    // Addresses start unticked; the first one is chosen once everything has
                    // parsed.
                    model.setTag_selected("NO");
                    address_list.add(model);
                }
                date_list = new ArrayList<>();
                JSONArray date = data.getJSONArray("date_list");
                for (int i = 0; i < date.length(); i++) {
                    NewQuickAppointmentModel model = new NewQuickAppointmentModel();
                    model.setDate(date.getJSONObject(i).optString("date"));
                    // optString falls back to "NO" when is_blocked is absent.
                    model.setIs_date_blocked(date.getJSONObject(i).optString("is_blocked", "NO"));
                    model.setSelected_date("NO");
                    date_list.add(model);
                }
                service_list = new ArrayList<>();
                JSONArray service = data.getJSONArray("service_list");
                for (int i = 0; i < service.length(); i++) {
                    NewQuickAppointmentModel model = new NewQuickAppointmentModel();
                    model.setTag_name(service.getJSONObject(i).optString("service_name"));
                    model.setTag_selected("NO");
                    service_list.add(model);
                }
                filter_list = new ArrayList<>();
                JSONArray filter = data.getJSONArray("filter_list");
                for (int i = 0; i < filter.length(); i++) {
                    NewQuickAppointmentModel model = new NewQuickAppointmentModel();
                    model.setFilter_tag_name(filter.getJSONObject(i).optString("filter_name"));
                    model.setFilter_count(filter.getJSONObject(i).optString("filter_count"));
                    // The first filter starts ticked, and no separate patient request is sent for
                    // it; the detail reply's own patient list is shown.
                    model.setTag_selected(i == 0 ? "YES" : "NO");
                    filter_list.add(model);
                }
                address_adapter = new New_Quick_Appointment_Address_Adapter(this, address_list);
                address_recycler.setAdapter(address_adapter);
                date_adapter = new New_Quick_Appointment_Date_Adapter(this, date_list, this);
                date_recycler.setAdapter(date_adapter);
                service_adapter = new New_Quick_Appointment_Service_Adapter(this, service_list);
                service_recycler.setAdapter(service_adapter);
                filter_adapter = new New_Quick_Appointment_Filter_Adapter(this, filter_list);
                filter_recycler.setAdapter(filter_adapter);
                // Throws if recent_patient_list is absent, which also skips choosing the first
                // address and date.
                showRecentPatients(data.getJSONArray("recent_patient_list"));

                // The first address and date are chosen, and their slots shown.
                if (!address_list.isEmpty() && !date_list.isEmpty()) {
                    // Both lists need at least one row, because the slot request reads each by
                    // index.
                    address_adapter.setSelected(0);
                    date_adapter.setSelected(0, "YES", false);
                    selected_address = 0;
                    selected_date = 0;
                    new_get_appointment_time_slot();
                }
            } else if (nResponse.action.equals("new_get_recent_patient_list")) {
                showRecentPatients(data.getJSONArray("recent_patient_list"));
            } else if (nResponse.action.equals("new_get_appointment_time_slot")) {
                // Each slot reply replaces the list and its adapter, so neither marks nor the
                // booking choice survive a reload.
                slot_list = new ArrayList<>();
                JSONArray slot = data.getJSONArray("slot_list");
                for (int i = 0; i < slot.length(); i++) {
                    NewQuickAppointmentModel model = new NewQuickAppointmentModel();
                    model.setSlot(slot.getJSONObject(i).optString("slot"));
                    model.setQueue_number(slot.getJSONObject(i).optString("queue_number"));
                    model.setStatus(slot.getJSONObject(i).optString("status"));
                    model.setSet_selected_slot("NO");
                    slot_list.add(model);
                }
                // Reset together with the list, because selected_slot and the marks refer to rows
                // of the old one.
                selected_slot = -1;
                is_long_press_for_slot_block = false;
                save_click.setVisibility(View.GONE);
                time_slot_adapter = new New_Quick_Appointment_TimeSlot_Adapter(this, slot_list, this);
                time_slot_recycler.setAdapter(time_slot_adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the patient list and its adapter from a JSON array, clears the chosen patient
     * because positions change, and reapplies any search text so the new list is filtered the same
     * way.
     */
    void showRecentPatients(JSONArray patients) throws Exception {
        recent_patient_list = new ArrayList<>();
        for (int i = 0; i < patients.length(); i++) {
            JSONObject patient = patients.getJSONObject(i);
            // Fields pass in the order name, profile, gender, id, mobile; a missing one becomes an
            // empty string through optString.
            recent_patient_list.add(new RecentCustomerModel(patient.optString("customer_name"), patient.optString("customer_profile"),
                    patient.optString("customer_gender"), patient.optString("customer_id"), patient.optString("customer_mobile")));
        }
        selected_patient = null;
        recent_patient_adapter = new New_Quick_Book_Appointment_Recent_Patient_Adapter(this, recent_patient_list);
        recent_patient_recycler.setAdapter(recent_patient_adapter);
        if (search_patient.getText().length() > 0) {
            recent_patient_adapter.getFilter().filter(search_patient.getText().toString());
        }
    }

    /** The selected date as the server writes it (the fifth ## field). */
    String selectedServerDate() {
        // For example, a date stored as "a##b##c##d##e" gives "e"; selected_date must index a row
        // of date_list.
        return date_list.get(selected_date).getDate().split("##")[4];
    }

    public void new_get_book_appointment_detail() {
        Util.showProDialog(this);
        Cmd cmd = new CMD_new_get_book_appointment_detail();
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    public void new_get_recent_patient_list(String filter) {
        Util.showProDialog(this);
        Cmd cmd = new CMD_new_get_recent_patient_list();
        // The filter row's name is sent as it is, under the key filter.
        cmd.addData("filter", filter);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    public void new_get_appointment_time_slot() {
        Util.showProDialog(this);
        Cmd cmd = new CMD_new_get_appointment_time_slot();
        // Needs both selected_address and selected_date to index rows; the date goes out in server
        // form.
        cmd.addData("address", address_list.get(selected_address).getAddress());
        cmd.addData("date", selectedServerDate());
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    /** Books the selected slot for the selected patient, with the selected services. */
    public void new_book_appointment() {
        // The slot is checked before the patient, so a missing slot is reported first; an empty
        // service choice is allowed.
        if (selected_slot == -1) {
            Toast.makeText(this, "Please select a time slot", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selected_patient == null) {
            Toast.makeText(this, "Please select a patient", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only ticked services go, by name; with none ticked an empty array is sent.
        JSONArray services = new JSONArray();
        for (NewQuickAppointmentModel service : service_list) {
            if (service.getTag_selected().equalsIgnoreCase("YES")) {
                services.put(service.getTag_name());
            }
        }
        Util.showProDialog(this);
        Cmd cmd = new CMD_new_book_appointment();
        cmd.addData("address", address_list.get(selected_address).getAddress());
        cmd.addData("date", selectedServerDate());
        // selected_slot is reset on every slot reload, so a booking always refers to a slot tapped
        // in the current list.
        cmd.addData("slot", slot_list.get(selected_slot).getSlot());
        cmd.addData("customer_id", selected_patient.getCustomer_id());
        cmd.addData("service_list", services);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }
}
