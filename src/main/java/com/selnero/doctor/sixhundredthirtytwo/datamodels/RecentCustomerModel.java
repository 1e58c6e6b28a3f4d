/*
 * Immutable holder for one recent patient: the constructor sets every field once, and only getters
 * follow.
 */
package com.selnero.doctor.sixhundredthirtytwo.datamodels;

/**
 * A recent patient of the booking screen: name, profile image, gender, id and mobile number.
 */
public class RecentCustomerModel {

    private String customer_name;
    private String customer_profile;
    private String customer_gender;
    private String customer_id;
    private String customer_mobile;

    /**
     * All five parameters are Strings, so the compiler does not check their order (name, profile,
     * gender, id, mobile); swapping two still compiles and shows the wrong value.
     */
    public RecentCustomerModel(String customer_name, String customer_profile, String customer_gender, String customer_id, String customer_mobile) {
        this.customer_name = customer_name;
        this.customer_profile = customer_profile;
        this.customer_gender = customer_gender;
        this.customer_id = customer_id;
        this.customer_mobile = customer_mobile;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_profile() {
        return customer_profile;
    }

    public String getCustomer_gender() {
        return customer_gender;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }
}
