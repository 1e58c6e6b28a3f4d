package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMD_send_login_verification_otp extends Cmd {
    public String getCmd() { return "send_login_verification_otp"; }
}
