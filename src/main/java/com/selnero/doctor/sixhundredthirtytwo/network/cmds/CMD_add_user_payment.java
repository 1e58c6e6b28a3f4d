package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_add_user_payment extends Cmd {
    public String getCmd() { return "add_user_payment"; }
}
