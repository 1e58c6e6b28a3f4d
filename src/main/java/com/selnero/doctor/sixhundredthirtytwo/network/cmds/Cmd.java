package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web-service action: its name and the JSON fields sent with it.
 */
public abstract class Cmd {

    private final JSONObject json = new JSONObject();

    /** The action's name, as the service and the screens' reply handlers know it. */
    public abstract String getCmd();

    public void addData(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonData() {
        return json.toString();
    }
}
