/*
 * Mutable holder for one dose row, with a getter and setter per field and no logic of its own;
 * dates and types stay Strings as given.
 */
package com.selnero.doctor.sixhundredthirtytwo.datamodels;

/**
 * One dose of the vaccine chart: its label colour (status), vaccine type (ORAL / INJECTABLE), due and
 * given dates, and whether it is ticked for the prescription.
 */
public class VaccineSubList {

    private String id;
    private String dose_name;
    private String label;
    /**
     * Kept as free text; nothing here limits it to ORAL or INJECTABLE.
     */
    private String vac_type;
    private String label_vac_date;
    private String label_given_date;
    private String due_date;
    /**
     * Starts false for each new instance and changes only through setSelected, so a dose counts as
     * ticked only after something sets it.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDose_name() {
        return dose_name;
    }

    public void setDose_name(String dose_name) {
        this.dose_name = dose_name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVac_type() {
        return vac_type;
    }

    public void setVac_type(String vac_type) {
        this.vac_type = vac_type;
    }

    public String getLabel_vac_date() {
        return label_vac_date;
    }

    public void setLabel_vac_date(String label_vac_date) {
        this.label_vac_date = label_vac_date;
    }

    public String getLabel_given_date() {
        return label_given_date;
    }

    public void setLabel_given_date(String label_given_date) {
        this.label_given_date = label_given_date;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
