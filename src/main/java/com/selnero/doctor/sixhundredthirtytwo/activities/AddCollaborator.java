/*
 * Manages the collaborators of one channel, identified by the "ID" extra. It loads the list from
 * the server, and the user can add someone through a dialog by typing a 10-digit number or picking
 * a phone contact. Both the list request and the add request answer with a CollaboratorResponse,
 * and either reply clears collaboratorList, refills it and rebuilds the adapter through setlist. A
 * picked contact comes back through onActivityResult into the et_contact field of the most
 * recently opened dialog.
 */
package com.selnero.doctor.sixhundredthirtytwo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.adapters.CollaboratorAdapter;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.CollaboratorList;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.CollaboratorResponse;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.Contact;
import com.selnero.doctor.sixhundredthirtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredthirtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredthirtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMDSendCollaboratorRequest;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.CMDgetCollaboratorList;
import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredthirtytwo.utilities.FontTypeface;
import com.selnero.doctor.sixhundredthirtytwo.utilities.Util;

import java.util.ArrayList;

public class AddCollaborator extends Activity implements View.OnClickListener, WSEventListener {

    private ListView lvCollaborator;
    private ImageButton imgBtnAMSBack,btn_add_collaborator;
    private EditText et_contact;
    private TextView txtNoCollaborator,txtNoChannel;
    private CollaboratorAdapter adapter;
    private ArrayList<Contact> contactlist = new ArrayList<>();
    private ArrayList<CollaboratorList> collaboratorList = new ArrayList<>();
    Contact contact;
    int channel_id;
    /**
     * Request code used to match the contact picker's result in onActivityResult.
     */
    final int RESULT_PICK_CONTACT =9876;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_collaborator);
        // A missing "ID" reads as 0 and is still sent as channel_id.
        channel_id=getIntent().getIntExtra("ID",0);
        // init calls setlist while the list is still empty, so the "no collaborator" text shows
        // until the first reply arrives.
        init();
        txtNoChannel = (TextView) findViewById(R.id.txtNoChannel);
        getCollaboratorList();
    }

    public void removeItem(int pos){
        // Removes by index from collaboratorList, the list handed to the adapter, then asks the
        // adapter to redraw. An index outside the list throws IndexOutOfBoundsException.
        collaboratorList.remove(pos);
        adapter.notifyDataSetChanged();

    }

    public void getCollaboratorList(){
        Util.showProDialog(AddCollaborator.this);
        Cmd cmd = new CMDgetCollaboratorList();
        cmd.addData("channel_id", channel_id);
        // The reply is parsed into CollaboratorResponse and arrives in onWSResultEvent.
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), CollaboratorResponse.class, this).execute();
    }

    public void sendcollaboratorrequest(String number){
        Util.showProDialog(AddCollaborator.this);
        Cmd cmd = new CMDSendCollaboratorRequest();
        cmd.addData("channel_id", channel_id);
        cmd.addData("col_mobile", number);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), CollaboratorResponse.class, this).execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse nResponse) {
        Util.dimissProDialog();
        // Failed replies are dropped silently; only the progress dialog is dismissed.
        if(nResponse.isSuccess()){
            if(nResponse.action.equals("send_collaborator_request")) {
                // The add reply carries the whole list, so the screen is refilled from the server
                // rather than having one item appended.
                collaboratorList.clear();
                CollaboratorResponse collaboratorResponse = (CollaboratorResponse) nResponse.data;
                for (CollaboratorList collaborator : collaboratorResponse.getCollaborator()) {
                    collaboratorList.add(collaborator);
                }
                setlist();
            }
            else  if(nResponse.action.equals("get_collaborator_list")) {
                collaboratorList.clear();
                CollaboratorResponse collaboratorResponse = (CollaboratorResponse) nResponse.data;
                for (CollaboratorList collaborator : collaboratorResponse.getCollaborator()) {
                    collaboratorList.add(collaborator);
                }
                setlist();
            }
        }
    }


    private void contactPicked(Intent data) {
        String name =null;
        contact = new Contact();
        try {
            Cursor cursor = null;
            String phoneNo = null;
            Uri uri = data.getData();
            // The picker returns a phone data row, so NUMBER and DISPLAY_NAME can both be read
            // from it. A null projection fetches all columns.
            cursor = getContentResolver().query(uri, null, null, null,
                    null);
            cursor.moveToFirst();
            int phoneIndex = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            phoneNo = cursor.getString(phoneIndex);
            name = cursor.getString(nameIndex);
            cursor.close();
            // Spaces are removed first so the +91 check and the 10-character rule in the dialog
            // see only digits.
            phoneNo = phoneNo.replace(" ", "");
            // Drop the +91 country code, keeping the 10-digit number
            if (phoneNo.startsWith("+91")) {
                // Example: "+91 12345 67890" becomes "+911234567890", and substring(3, 13) gives
                // "1234567890". A shorter number throws here, and the catch only logs it.
                phoneNo = phoneNo.substring(3, 13);
            }
            // Setting this text fires the dialog's TextWatcher, so a 10-digit result switches the
            // dialog to its add button.
            et_contact.setText(phoneNo);
            contact.setName(name);
            contact.setContact(phoneNo.trim());
            contactlist.add(contact);
        } catch(Exception e){
            e.printStackTrace();

        }

    }


    private void add_collaborator_dialog() {
        Util.hideKeyBordOnStartup(AddCollaborator.this);
        final Dialog dialog = new Dialog(AddCollaborator.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_collaborator_dialog);
        dialog.setCancelable(true);
        ImageView cross= (ImageView) dialog.findViewById(R.id.cross);
        final TextView selectfromcontact= (TextView) dialog.findViewById(R.id.selectfromcontact);
        final TextView addcollaborator=(TextView) dialog.findViewById(R.id.addascollaborator);
        // Each call makes a new dialog and reassigns et_contact, so a later contact pick writes
        // into the newest dialog.
        et_contact = (EditText)dialog.findViewById(R.id.et_contact);
        et_contact.setTypeface(FontTypeface.getTypeFace(this,"Roboto-Light.ttf"));
        addcollaborator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed text as entered, then closes the dialog. The reply replaces
                // the list.
                sendcollaboratorrequest(et_contact.getText().toString().trim());
                dialog.dismiss();
            }
        });
        et_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Exactly 10 characters after trimming shows the add button; any other length
                // shows "select from contacts" instead.
                if(et_contact.getText().toString().trim().length()==10){
                    selectfromcontact.setVisibility(View.GONE);
                    addcollaborator.setVisibility(View.VISIBLE);
                }else{
                    addcollaborator.setVisibility(View.GONE);
                    selectfromcontact.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        selectfromcontact.setTypeface(FontTypeface.getTypeFace(this,"Roboto-Light.ttf"));
        addcollaborator.setTypeface(FontTypeface.getTypeFace(this,"Roboto-Light.ttf"));
        selectfromcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact(v);
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void init() {
        lvCollaborator = (ListView) findViewById(R.id.lvCollaborator);
        imgBtnAMSBack = (ImageButton) findViewById(R.id.imgBtnAMSBack);
        btn_add_collaborator = (ImageButton)findViewById(R.id.add_collaboator);
        txtNoCollaborator = (TextView)findViewById(R.id.txtNoCollaborator);
        txtNoCollaborator.setTypeface(FontTypeface.getTypeFace(this,"Roboto-Light.ttf"));
        txtNoCollaborator.setOnClickListener(this);
        imgBtnAMSBack.setOnClickListener(this);
        btn_add_collaborator.setOnClickListener(this);
        lvCollaborator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        setlist();
    }

    public void setlist(){
        // An empty list shows the placeholder text, and the adapter is rebuilt on every call.
        if (collaboratorList.size() <= 0)
            txtNoCollaborator.setVisibility(View.VISIBLE);
        else
            txtNoCollaborator.setVisibility(View.GONE);

            adapter = new CollaboratorAdapter(this, collaboratorList);
            lvCollaborator.setAdapter(adapter);
    }


    public void pickContact(View v)
    {
        // ACTION_PICK on the phone-numbers URI lets the user choose a single number row rather
        // than a whole contact.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        } else {
            // Cancelling the picker or any other non-OK result only logs, and the dialog is left
            // as it was.
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imgBtnAMSBack) {
            finish();
            Util.hideKeyBordOnStartup(AddCollaborator.this);

        }else if(v.getId() == R.id.add_collaboator){
            add_collaborator_dialog();

        }else if(v.getId() == R.id.txtNoCollaborator){
            add_collaborator_dialog();

        }

    }
}
