/*
 * Work starts with the settings request at the end of onCreate; its reply builds address_list,
 * each address carrying its own time ranges, and day_list, and hands both to new adapters. Every
 * reply, load or save, arrives in onWSResultEvent, which dismisses the progress dialog first and
 * then tells the two actions apart by name. Saving walks the same two lists back into JSON, so it
 * only sends anything once a successful load has set them. A save reply only shows the server's
 * message and does not reload the screen.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The doctor's appointment settings: the addresses (ticked or not) with their from/to time ranges,
 * and the week's days the doctor works. The adapters change the models in place; save sends what
 * the models hold.
 */
public class New_Quick_Appointment_Setting extends AppCompatActivity implements WSEventListener {

    ImageView back;
    TextView save;
    RecyclerView address_recycler, day_recycler;
    /**
     * Both are null until the first successful load; save returns early while either is null.
     */
    ArrayList<NewQuickAppointmentModel> address_list, day_list;
    New_Quick_Appointment_Setting_Address_Adapter address_adapter;
    New_Quick_Appointment_Day_Adapter day_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_quick_appointment_setting_layout);
        // The layout has its own header with back and save.
        getSupportActionBar().hide();

        back = (ImageView) findViewById(R.id.back);
        save = (TextView) findViewById(R.id.save);
        address_recycler = (RecyclerView) findViewById(R.id.address_recycler);
        day_recycler = (RecyclerView) findViewById(R.id.day_recycler);
        address_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Addresses stack vertically, while the week's days run in one horizontal row.
        day_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_save_doctor_appointment_setting();
            }
        });
        // A tap on a day selects it or, when selected, clears it; several days can be selected.
        new RowClickListener(day_recycler) {
            @Override
            void onRowClick(int position) {
                String selected = day_list.get(position).getSelected_date();
                // equalsIgnoreCase makes any case of "yes" count as selected, so it flips to "NO";
                // anything else flips to "YES".
                day_adapter.setSelected(position, selected.equalsIgnoreCase("YES") ? "NO" : "YES", true);
            }
        };

        // Sent last, after every view and listener is in place, so the reply finds the recyclers
        // ready for their adapters.
        new_get_doctor_appointment_setting();
    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        // Dismissed before any check, so neither a failed reply nor a parse error leaves the
        // dialog showing.
        Util.dimissProDialog();
        // A failure of either action only shows the server's message; the lists and adapters stay
        // as they were.
        if (!nResponse.isSuccess()) {
            Toast.makeText(this, nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (nResponse.action.equals("new_get_doctor_appointment_setting")) {
                // getJSONObject and getJSONArray throw on a missing key, which lands in the catch
                // below before the adapters are replaced.
                JSONObject data = new JSONObject(nResponse.respStr).getJSONObject("data");

                JSONArray address = data.getJSONArray("address_list");
                address_list = new ArrayList<>();
                for (int i = 0; i < address.length(); i++) {
                    JSONObject address_item = address.getJSONObject(i);
                    NewQuickAppointmentModel newQuickAppointmentModel = new NewQuickAppointmentModel();
                    newQuickAppointmentModel.setAddress(address_item.optString("address"));
                    // optString falls back to "NO" when is_selected is absent; the other optString
                    // calls give an empty string for a missing key.
                    newQuickAppointmentModel.setTag_selected(address_item.optString("is_selected", "NO"));

                    JSONArray address_time = address_item.getJSONArray("time_list");
                    ArrayList<NewQuickAppointmentModel> time_list = new ArrayList<>();
                    for (int k = 0; k < address_time.length(); k++) {
                        JSONObject time_item = address_time.getJSONObject(k);
                        NewQuickAppointmentModel newQuickAppointmentModel2 = new NewQuickAppointmentModel();
                        newQuickAppointmentModel2.setFrom_time(time_item.optString("from_time"));
                        newQuickAppointmentModel2.setTo_time(time_item.optString("to_time"));
                        time_list.add(newQuickAppointmentModel2);
                    }
                    // Row 0 carries the "+" that adds ranges, so an address without one gets the
                    // range that "+" adds.
                    if (time_list.isEmpty()) {
                        NewQuickAppointmentModel first = new NewQuickAppointmentModel();
                        first.setFrom_time("05:00 AM");
                        first.setTo_time("05:00 PM");
                        time_list.add(first);
                    }
                    newQuickAppointmentModel.setTime_array_list(time_list);
                    address_list.add(newQuickAppointmentModel);
                }

                JSONArray day = data.getJSONArray("day_list");
                day_list = new ArrayList<>();
                for (int i = 0; i < day.length(); i++) {
                    JSONObject day_item = day.getJSONObject(i);
                    NewQuickAppointmentModel newQuickAppointmentModel = new NewQuickAppointmentModel();
                    newQuickAppointmentModel.setDay(day_item.optString("day"));
                    // Same default as for addresses: a day without is_selected reads as not
                    // selected.
                    newQuickAppointmentModel.setSelected_date(day_item.optString("is_selected", "NO"));
                    day_list.add(newQuickAppointmentModel);
                }

                // Adapters are built only here, after both lists have parsed, so the screen never
                // shows half a reply.
                address_adapter = new New_Quick_Appointment_Setting_Address_Adapter(this, address_list, this);
                address_recycler.setAdapter(address_adapter);
                day_adapter = new New_Quick_Appointment_Day_Adapter(this, day_list);
                day_recycler.setAdapter(day_adapter);
            } else if (nResponse.action.equals("new_save_doctor_appointment_setting")) {
                // A successful save only shows the server's message; the models already hold what
                // was sent.
                Toast.makeText(this, nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse errors are only logged; the dialog was dismissed before parsing began.
            e.printStackTrace();
        }
    }

    public void new_get_doctor_appointment_setting() {
        Util.showProDialog(this);
        Cmd cmd = new CMD_new_get_doctor_appointment_setting();
        // This activity is passed as the listener, so the reply comes back to onWSResultEvent.
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    /** Sends every address with its tick and ranges, and every day with its selection. */
    public void new_save_doctor_appointment_setting() {
        // Guards a save tap before the load has filled both lists; nothing is sent and no dialog
        // appears.
        if (address_list == null || day_list == null) {
            return;
        }
        try {
            JSONArray address = new JSONArray();
            for (NewQuickAppointmentModel model : address_list) {
                JSONArray time = new JSONArray();
                // Every range of every address goes out, ticked or not, so an unticked address
                // keeps its ranges on the server.
                for (NewQuickAppointmentModel range : model.getTime_array_list()) {
                    time.put(new JSONObject().put("from_time", range.getFrom_time()).put("to_time", range.getTo_time()));
                }
                // For example, a ticked address "A" with the default range becomes
                // {"address":"A","is_selected":"YES","time_list":[{"from_time":"05:00
                // AM","to_time":"05:00 PM"}]}.
                address.put(new JSONObject().put("address", model.getAddress())
                        .put("is_selected", model.getTag_selected()).put("time_list", time));
            }
            JSONArray day = new JSONArray();
            for (NewQuickAppointmentModel model : day_list) {
                // Each day goes out with its mark exactly as held, whether set by a tap or left as
                // the server sent it.
                day.put(new JSONObject().put("day", model.getDay()).put("is_selected", model.getSelected_date()));
            }
            // The dialog is shown only after the JSON is built, so an exception while building
            // never leaves it up.
            Util.showProDialog(this);
            Cmd cmd = new CMD_new_save_doctor_appointment_setting();
            cmd.addData("address_list", address);
            cmd.addData("day_list", day);
            WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
