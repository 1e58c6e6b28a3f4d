package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_edit_category extends Cmd {
    public String getCmd() { return "edit_category"; }
}
