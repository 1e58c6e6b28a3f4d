package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_start_post_visit_chat extends Cmd {
    public String getCmd() { return "start_post_visit_chat"; }
}
