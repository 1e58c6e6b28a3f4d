package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_get_category_list extends Cmd {
    public String getCmd() { return "get_category_list"; }
}
