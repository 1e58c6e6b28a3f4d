package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_get_patient_vital_list extends Cmd {
    public String getCmd() {
        return "get_patient_vital_list";
    }
}
