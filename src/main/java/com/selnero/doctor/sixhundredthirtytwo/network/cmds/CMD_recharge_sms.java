package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_recharge_sms extends Cmd {
    public String getCmd() { return "recharge_sms"; }
}
