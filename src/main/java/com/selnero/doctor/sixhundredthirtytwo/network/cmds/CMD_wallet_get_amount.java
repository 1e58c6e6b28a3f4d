package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_wallet_get_amount extends Cmd {
    public String getCmd() { return "wallet_get_amount"; }
}
