package com.selnero.doctor.sixhundredthirtytwo.datamodels;

import java.util.ArrayList;

/**
 * The reply of get_collaborator_list and send_collaborator_request (parsed by Gson): the channel's
 * collaborators.
 */
public class CollaboratorResponse {

    private ArrayList<CollaboratorList> collaborator = new ArrayList<>();

    public ArrayList<CollaboratorList> getCollaborator() {
        return collaborator;
    }
}
