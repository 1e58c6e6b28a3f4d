package com.selnero.doctor.sixhundredthirtytwo.datamodels;

/**
 * A phone contact picked as a collaborator: its name and number.
 */
public class Contact {

    private String name;
    private String contact;

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
