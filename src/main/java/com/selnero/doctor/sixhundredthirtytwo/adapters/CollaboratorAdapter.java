/*
 * Feeds a list view from the collaborator list, which is held by reference, reusing recycled row
 * views and rebinding their text and remove control on each getView call. Removal is not done
 * here: the tap is passed to AddCollaborator.removeItem with the row index.
 */
package com.selnero.doctor.sixhundredthirtytwo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnero.doctor.sixhundredthirtytwo.R;
import com.selnero.doctor.sixhundredthirtytwo.activities.AddCollaborator;
import com.selnero.doctor.sixhundredthirtytwo.datamodels.CollaboratorList;

import java.util.ArrayList;

/**
 * A row per collaborator of the channel: name, mobile and request state, and a control that
 * removes the row through AddCollaborator.removeItem.
 */
public class CollaboratorAdapter extends BaseAdapter {

    private AddCollaborator addCollaborator;
    private ArrayList<CollaboratorList> collaboratorList;

    public CollaboratorAdapter(AddCollaborator addCollaborator, ArrayList<CollaboratorList> collaboratorList) {
        this.addCollaborator = addCollaborator;
        this.collaboratorList = collaboratorList;
    }

    @Override
    public int getCount() {
        return collaboratorList.size();
    }

    @Override
    public Object getItem(int position) {
        return collaboratorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index doubles as the id, so the ids shift when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled view is reused and all of its fields are
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(addCollaborator).inflate(R.layout.collaborator_row, parent, false);
        }
        CollaboratorList collaborator = collaboratorList.get(position);
        ((TextView) convertView.findViewById(R.id.col_name)).setText(collaborator.getCol_name());
        ((TextView) convertView.findViewById(R.id.col_mobile)).setText(collaborator.getCol_mobile());
        ((TextView) convertView.findViewById(R.id.col_status)).setText(collaborator.getStatus());
        // Set again on each call so a recycled view removes the row it now shows; position is the
        // index at bind time.
        convertView.findViewById(R.id.remove_collaborator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCollaborator.removeItem(position);
            }
        });
        return convertView;
    }
}
