/*
 * Inflates the form and titles the host's action bar. On save, it posts the trimmed name as a
 * CMD_add_category, with a progress dialog shown until the reply. Every reply first closes that
 * dialog; if the fragment is still attached, it then toasts the service message and, on success,
 * calls the activity's onBackPressed.
 */
package com.selnero.doctor.sixhundredthirtytwo.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.activities.AddCategory;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_add_category;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

/**
 * The add-category form: sends the typed name to the service. The service's message is shown; once
 * the category is added, the screen is left as AddCategory's back rules say.
 */
public class AddCategoryFormFragment extends Fragment implements WSEventListener {

    private EditText et_category_name;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_category_form, container, false);
        ((AddCategory) getActivity()).setActionBarTitle("Add Category");
        et_category_name = (EditText) view.findViewById(R.id.et_category_name);
        view.findViewById(R.id.btn_save_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before sending, so "  Dental " is sent as "Dental"; an empty field is
                // sent too, with no check here.
                add_category(et_category_name.getText().toString().trim());
            }
        });
        return view;
    }

    public void add_category(String name) {
        Util.showProDialog(getActivity());
        Cmd cmd = new CMD_add_category();
        cmd.addData("category_name", name);
        // No reply class is given, so only the raw text reaches onWSResultEvent; WSInteraction
        // takes its context from this fragment's activity when it is built.
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        Util.dimissProDialog();
        // A reply can arrive after the fragment has left its activity; without a context, the
        // toast and the back step are skipped.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), nResponse.getMessage(), Toast.LENGTH_SHORT).show();
        if (nResponse.isSuccess()) {
            getActivity().onBackPressed();
        }
    }
}
