/*
 * Stand-in for the clinic web service's category area: the doctor's service categories (the
 * services that the appointment screens offer as tags), which the category form adds and edits.
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Categories {

    /** Categories {category_id, category_name[, category_image]}, in the order added. */
    public final List<JSONObject> categories = Collections.synchronizedList(new ArrayList<JSONObject>());

    public Categories(ClinicServer server) {
        try {
            add("Consultation");
            add("Follow-up").put("category_image", server.baseUrl() + "photo.png");
            add("Vaccination");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("get_category_list", request -> ClinicServer.reply(1, "Categories").put("data", list()));
        server.on("add_category", request -> {
            String name = request.optString("category_name").trim();
            return name.isEmpty() ? ClinicServer.reply(0, "Enter the category name")
                    : ClinicServer.reply(1, "Category " + name + " added").put("data", add(name));
        });
        server.on("edit_category", request -> {
            String name = request.optString("category_name").trim();
            JSONObject category = find(request.optInt("category_id"));
            if (category == null) {
                return ClinicServer.reply(0, "No such category");
            }
            if (name.isEmpty()) {
                return ClinicServer.reply(0, "Enter the category name");
            }
            category.put("category_name", name);
            return ClinicServer.reply(1, "Category updated").put("data", category);
        });
    }

    private synchronized JSONArray list() {
        return new JSONArray(categories);
    }

    private synchronized JSONObject add(String name) throws Exception {
        int id = 0;
        for (JSONObject category : categories) {
            id = Math.max(id, category.getInt("category_id"));
        }
        JSONObject category = new JSONObject().put("category_id", id + 1).put("category_name", name);
        categories.add(category);
        return category;
    }

    /** The category of the id, or null. */
    private synchronized JSONObject find(int id) {
        for (JSONObject category : categories) {
            if (category.optInt("category_id") == id) {
                return category;
            }
        }
        return null;
    }
}
