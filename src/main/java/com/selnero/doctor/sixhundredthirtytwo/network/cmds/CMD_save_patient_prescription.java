package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_save_patient_prescription extends Cmd {
    public String getCmd() {
        return "save_patient_prescription";
    }
}
