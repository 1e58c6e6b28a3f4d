package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_logout_from_device extends Cmd {
    public String getCmd() { return "logout_from_device"; }
}
