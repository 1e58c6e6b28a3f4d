package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_get_patient_vaccine_chart extends Cmd {
    public String getCmd() {
        return "get_patient_vaccine_chart";
    }
}
