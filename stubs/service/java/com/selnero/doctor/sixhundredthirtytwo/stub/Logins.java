/*
 * Stand-in for the clinic web service's login sessions of the signed-in account
 * (get_login_device_list, send_login_verification_otp, logout_from_device): the account's logins
 * on its devices, an OTP issued per login to log it out, and the logout that marks it INACTIVE.
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Logins {

    /** One login of the account on a device. */
    public static class Login {
        public final String id, deviceId, email, mobile, brand, imei, model, loginDatetime;
        public volatile String status = "ACTIVE";

        public Login(String id, String deviceId, String email, String mobile, String brand, String imei,
                     String model, String loginDatetime) {
            this.id = id;
            this.deviceId = deviceId;
            this.email = email;
            this.mobile = mobile;
            this.brand = brand;
            this.imei = imei;
            this.model = model;
            this.loginDatetime = loginDatetime;
        }
    }

    public final List<Login> logins = new ArrayList<>();
    /** The OTP last issued for each login id (the service sends it to the account's mobile). */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Logins(ClinicServer server) {
        logins.add(new Login("101", "a1b2c3d4e5f60001", "dr.mehta@clinic.test", "9876543210", "Samsung",
                "356938035643809", "Galaxy A52", "2024-03-02 09:15"));
        logins.add(new Login("102", "a1b2c3d4e5f60002", "dr.mehta@clinic.test", "9876543210", "Xiaomi",
                "490154203237518", "Redmi Note 10", "2024-03-05 18:40"));
        Login old = new Login("103", "a1b2c3d4e5f60003", "dr.mehta@clinic.test", "9876543210", "Motorola",
                "353918058347251", "Moto G9", "2024-01-20 11:02");
        old.status = "INACTIVE";
        logins.add(old);
        server.on("get_login_device_list", this::list);
        server.on("send_login_verification_otp", this::sendOtp);
        server.on("logout_from_device", this::logout);
    }

    private synchronized JSONObject list(JSONObject request) throws Exception {
        if (logins.isEmpty()) {
            return ClinicServer.reply(0, "No device found");
        }
        JSONArray list = new JSONArray();
        for (Login login : logins) {
            list.put(new JSONObject().put("login_stats_id", login.id).put("device_id", login.deviceId)
                    .put("email", login.email).put("mobile", login.mobile).put("brand_name", login.brand)
                    .put("imei", login.imei).put("modal_name", login.model).put("status", login.status)
                    .put("login_datetime", login.loginDatetime));
        }
        return ClinicServer.reply(1, "Device list").put("data", new JSONObject().put("list", list));
    }

    private synchronized JSONObject sendOtp(JSONObject request) throws Exception {
        Login login = find(request.optString("login_stats_id"));
        if (login == null || !"ACTIVE".equals(login.status)) {
            return ClinicServer.reply(0, "This login is not active");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(login.id, otp);
        return ClinicServer.reply(1, "OTP sent to " + login.mobile);
    }

    private synchronized JSONObject logout(JSONObject request) throws Exception {
        Login login = find(request.optString("login_stats_id"));
        String otp = login == null ? null : otps.get(login.id);
        if (otp == null || !otp.equals(request.optString("otp"))) {
            return ClinicServer.reply(0, "Invalid OTP");
        }
        otps.remove(login.id);
        login.status = "INACTIVE";
        return ClinicServer.reply(1, "Logged out from " + login.brand + " " + login.model);
    }

    private Login find(String id) {
        for (Login login : logins) {
            if (login.id.equals(id)) {
                return login;
            }
        }
        return null;
    }
}
