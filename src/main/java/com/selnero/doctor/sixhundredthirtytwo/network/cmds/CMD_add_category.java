package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_add_category extends Cmd {
    public String getCmd() { return "add_category"; }
}
