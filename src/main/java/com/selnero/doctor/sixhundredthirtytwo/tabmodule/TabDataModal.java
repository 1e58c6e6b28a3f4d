package com.selnero.doctor.sixhundredthirtytwo.tabmodule;

/**
 * One vital of the patient (e.g. weight, kg) and the value typed for it.
 */
public class TabDataModal {

    private String vital_id;
    private String vital_name;
    private String vital_unit;
    private String patient_vital_id;
    private String vital_value;

    public String getVital_id() {
        return vital_id;
    }

    public void setVital_id(String vital_id) {
        this.vital_id = vital_id;
    }

    public String getVital_name() {
        return vital_name;
    }

    public void setVital_name(String vital_name) {
        this.vital_name = vital_name;
    }

    public String getVital_unit() {
        return vital_unit;
    }

    public void setVital_unit(String vital_unit) {
        this.vital_unit = vital_unit;
    }

    public String getPatient_vital_id() {
        return patient_vital_id;
    }

    public void setPatient_vital_id(String patient_vital_id) {
        this.patient_vital_id = patient_vital_id;
    }

    public String getVital_value() {
        return vital_value;
    }

    public void setVital_value(String vital_value) {
        this.vital_value = vital_value;
    }
}
