package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_get_login_device_list extends Cmd {
    public String getCmd() { return "get_login_device_list"; }
}
