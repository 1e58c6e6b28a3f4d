package com.selnero.doctor.sixhundredthirtytwo.datamodels;

/**
 * An app feature that can be bought.
 */
public class AppFeatureModel {

    private String id;

    public AppFeatureModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
