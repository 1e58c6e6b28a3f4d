package com.selnero.doctor.sixhundredthirtytwo.datamodels;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the vaccine chart (e.g. an age such as "6 Weeks") and the doses it holds.
 */
public class VaccineMainList {

    private String title;
    private String sub_title;
    private List<VaccineSubList> list = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public List<VaccineSubList> getList() {
        return list;
    }
}
