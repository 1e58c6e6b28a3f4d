/*
 * Sets up the edit form from its arguments, then at once requests the whole category list to
 * prefill the name for categoryId. The update button posts categoryId with the trimmed name. Both
 * requests report to the same onWSResultEvent, which tells them apart by the action name. A
 * successful list reply fills the field, while any other reply shows the service message and goes
 * back only after a successful edit_category.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.activities.AddCategory;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_edit_category;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMD_get_category_list;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The edit-category form for the "ID" and "IMAGE" arguments: shows the image and the category's
 * name as the service has it, and sends the changed name with that id. Once the change is saved,
 * the screen is left as AddCategory's back rules say.
 */
public class EditCategoryFragment extends Fragment implements WSEventListener {

    private int categoryId;
    private EditText et_category_name;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_category_form, container, false);
        ((AddCategory) getActivity()).setActionBarTitle("Edit Category");
        // getArguments must not be null; a missing ID reads as 0, which then matches only a
        // category whose id is 0.
        categoryId = getArguments().getInt("ID");
        Util.loadImage((ImageView) view.findViewById(R.id.img_category), getArguments().getString("IMAGE"),
                R.drawable.category_placeholder);
        et_category_name = (EditText) view.findViewById(R.id.et_category_name);
        view.findViewById(R.id.btn_update_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is sent as an empty name; nothing checks it here.
                edit_category(et_category_name.getText().toString().trim());
            }
        });
        // Runs on every view creation, so the name shown comes from the service each time the form
        // is built.
        get_category_list();
        return view;
    }

    public void get_category_list() {
        Util.showProDialog(getActivity());
        Cmd cmd = new CMD_get_category_list();
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    public void edit_category(String name) {
        Util.showProDialog(getActivity());
        Cmd cmd = new CMD_edit_category();
        cmd.addData("category_id", categoryId);
        cmd.addData("category_name", name);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this).execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        Util.dimissProDialog();
        if (getActivity() == null) {
            return;
        }
        // A failed list fetch falls to the else branch, so its message is toasted but nothing is
        // prefilled.
        if (nResponse.action.equals("get_category_list") && nResponse.isSuccess()) {
            try {
                // The raw text is parsed again here because no reply class was asked for. For
                // example, with categoryId 7 and data [{category_id 3, Eye}, {category_id 7,
                // Skin}], the field becomes Skin. With no match the field stays as it was, if
                // several match the last one wins, and a missing key throws and stops the loop.
                JSONArray list = new JSONObject(nResponse.respStr).getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getInt("category_id") == categoryId) {
                        et_category_name.setText(list.getJSONObject(i).getString("category_name"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), nResponse.getMessage(), Toast.LENGTH_SHORT).show();
            // Only a successful edit leaves the screen; a failed edit keeps the form open after
            // showing its message.
            if (nResponse.action.equals("edit_category") && nResponse.isSuccess()) {
                getActivity().onBackPressed();
            }
        }
    }
}
