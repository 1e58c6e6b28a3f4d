package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the doctor's schedule once on create and shows it as nested lists: schedule entries, then
 * their addresses, then each address's time slots.
 */
public class New_Quick_Appointment_Doctor_Schedule_Activity extends AppCompatActivity implements WSEventListener {

    ImageView back;
    RecyclerView schedule_list_recycler;
    ArrayList<NewQuickAppointmentModel> schedule_list, address_list, time_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_quick_appointment_doctor_schedule_layout);
        // The layout has its own header with back.
        getSupportActionBar().hide();

        back = (ImageView) findViewById(R.id.back);
        schedule_list_recycler = (RecyclerView) findViewById(R.id.schedule_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        schedule_list_recycler.setLayoutManager(layoutManager);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new_get_doctor_appointment_schedule();

    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        // Both progress dialogs are dismissed before the action is checked, so any response closes
        // the spinner shown in the request method.
        Util.dimissProDialog();
        Util.dimissProDialog1();
        if (nResponse.action.equals("new_get_doctor_appointment_schedule")) {
            try {

                JSONObject jsonObject = new JSONObject(nResponse.respStr);
                // status arrives as a string and is parsed. Only 1 builds the list; any other
                // value leaves the recycler without an adapter.
                int status = Integer.parseInt(jsonObject.getString("status"));

                if (status == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    JSONArray schedule = data.getJSONArray("schedule_list");
                    schedule_list = new ArrayList<>();
                    for (int i = 0; i < schedule.length(); i++) {
                        JSONObject schedule_item = schedule.getJSONObject(i);
                        NewQuickAppointmentModel newQuickAppointmentModel_main = new NewQuickAppointmentModel();
                        newQuickAppointmentModel_main.setDate(schedule_item.optString("date"));

                        // getJSONArray throws when a key is missing or not an array. The catch
                        // then says the schedule could not be read, and no adapter is set.
                        JSONArray address = schedule_item.getJSONArray("address_list");
                        // A new list is created for each parent entry so every model owns its own
                        // list; reusing one instance would make all entries share the same
                        // addresses or times.
                        address_list = new ArrayList<>();
                        for (int j = 0; j < address.length(); j++) {
                            JSONObject address_item = address.getJSONObject(j);
                            NewQuickAppointmentModel newQuickAppointmentModel = new NewQuickAppointmentModel();
                            newQuickAppointmentModel.setAddress(address_item.optString("address"));

                            JSONArray address_time = address_item.getJSONArray("time_list");
                            time_list = new ArrayList<>();
                            for (int k = 0; k < address_time.length(); k++) {
                                JSONObject time_item = address_time.getJSONObject(k);
                                NewQuickAppointmentModel newQuickAppointmentModel2 = new NewQuickAppointmentModel();
                                newQuickAppointmentModel2.setFrom_time(time_item.optString("from_time"));
                                newQuickAppointmentModel2.setTo_time(time_item.optString("to_time"));
                                time_list.add(newQuickAppointmentModel2);
                            }

                            newQuickAppointmentModel.setTime_array_list(time_list);
                            address_list.add(newQuickAppointmentModel);
                        }

                        newQuickAppointmentModel_main.setAddress_array_list(address_list);
                        schedule_list.add(newQuickAppointmentModel_main);
                    }

                    // The adapter receives the application context, not the activity.
                    New_Quick_Appointment_Schedule_Adapter new_quick_appointment_schedule_adapter = new New_Quick_Appointment_Schedule_Adapter(getApplicationContext(), schedule_list);
                    schedule_list_recycler.setAdapter(new_quick_appointment_schedule_adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Could not read the schedule", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void new_get_doctor_appointment_schedule() {
        // The dialog shown here is closed in onWSResultEvent.
        Util.showProDialog(this);
        Cmd cmd = new CMD_new_get_doctor_appointment_schedule();
        // Sends a POST; the response reaches onWSResultEvent through this listener.
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();

    }

}
