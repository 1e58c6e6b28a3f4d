/*
 * Stand-in for the clinic web service's channel collaborators (get_collaborator_list,
 * send_collaborator_request): each channel's collaborators, added by the mobile number of a
 * registered user, each reply giving the channel's whole list.
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Collaborators {

    /** One collaborator of a channel: a registered user and the state of the request. */
    public static class Collaborator {
        public final String name, mobile;
        public String status;

        public Collaborator(String name, String mobile, String status) {
            this.name = name;
            this.mobile = mobile;
            this.status = status;
        }
    }

    /** Registered users by mobile number: who can be asked to collaborate. */
    public final Map<String, String> users = new LinkedHashMap<>();
    /** Each channel's collaborators, by channel id. */
    public final Map<Integer, List<Collaborator>> channels = new HashMap<>();

    public Collaborators(ClinicServer server) {
        users.put("9812345670", "Dr. Asha Rao");
        users.put("9823456781", "Dr. Vikram Shah");
        users.put("9834567892", "Nurse Leela Iyer");
        users.put("9845678903", "Dr. Farhan Ali");
        List<Collaborator> first = new ArrayList<>();
        first.add(new Collaborator("Dr. Asha Rao", "9812345670", "ACCEPTED"));
        first.add(new Collaborator("Dr. Vikram Shah", "9823456781", "PENDING"));
        channels.put(1, first);
        server.on("get_collaborator_list", this::list);
        server.on("send_collaborator_request", this::request);
    }

    private synchronized JSONObject list(JSONObject request) throws Exception {
        return answer(ClinicServer.reply(1, "Collaborator list"), request.optInt("channel_id"));
    }

    private synchronized JSONObject request(JSONObject request) throws Exception {
        int channel = request.optInt("channel_id");
        String mobile = request.optString("col_mobile");
        String name = users.get(mobile);
        if (name == null) {
            return ClinicServer.reply(0, "No user is registered with " + mobile);
        }
        List<Collaborator> list = channel(channel);
        for (Collaborator collaborator : list) {
            if (collaborator.mobile.equals(mobile)) {
                return ClinicServer.reply(0, name + " is already a collaborator");
            }
        }
        list.add(new Collaborator(name, mobile, "PENDING"));
        return answer(ClinicServer.reply(1, "Request sent to " + name), channel);
    }

    private List<Collaborator> channel(int channel) {
        List<Collaborator> list = channels.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            channels.put(channel, list);
        }
        return list;
    }

    private JSONObject answer(JSONObject reply, int channel) throws Exception {
        JSONArray list = new JSONArray();
        for (Collaborator collaborator : channel(channel)) {
            list.put(new JSONObject().put("col_name", collaborator.name).put("col_mobile", collaborator.mobile)
                    .put("status", collaborator.status));
        }
        return reply.put("collaborator", list);
    }
}
