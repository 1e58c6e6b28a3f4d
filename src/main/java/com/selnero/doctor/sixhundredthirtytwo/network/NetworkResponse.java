package com.selnero.doctor.sixhundredthirtytwo.network;

import org.json.JSONObject;

/**
 * The reply to one action: its name, the reply's text and, when a class was asked for, the reply
 * parsed into it. The service answers {"status": ..., "message": ..., "data": ...}; status 1 is
 * success.
 */
public class NetworkResponse {

    public String action;
    public String respStr;
    public Object data;

    public NetworkResponse(String action, String respStr, Object data) {
        this.action = action;
        this.respStr = respStr;
        this.data = data;
    }

    public boolean isSuccess() {
        JSONObject json = json();
        return json != null && "1".equals(json.optString("status"));
    }

    public String getMessage() {
        JSONObject json = json();
        return json == null ? "Could not reach the server" : json.optString("message");
    }

    private JSONObject json() {
        try {
            return respStr == null ? null : new JSONObject(respStr);
        } catch (Exception e) {
            return null;
        }
    }
}
