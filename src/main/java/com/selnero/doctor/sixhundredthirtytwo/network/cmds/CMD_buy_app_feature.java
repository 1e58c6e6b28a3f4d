package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_buy_app_feature extends Cmd {
    public String getCmd() { return "buy_app_feature"; }
}
