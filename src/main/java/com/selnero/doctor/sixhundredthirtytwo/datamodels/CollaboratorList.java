package com.selnero.doctor.sixhundredthirtytwo.datamodels;

/**
 * One collaborator of a channel, as the service lists it (parsed by Gson).
 */
public class CollaboratorList {

    private String col_name;
    private String col_mobile;
    private String status;

    public String getCol_name() {
        return col_name;
    }

    public String getCol_mobile() {
        return col_mobile;
    }

    public String getStatus() {
        return status;
    }
}
