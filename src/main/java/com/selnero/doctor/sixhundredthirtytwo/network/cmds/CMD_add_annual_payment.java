package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_add_annual_payment extends Cmd {
    public String getCmd() { return "add_annual_payment"; }
}
