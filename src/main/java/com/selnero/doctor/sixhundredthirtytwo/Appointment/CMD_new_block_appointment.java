/*
 * Gives the action name for blocking or unblocking a date or marked slots.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;

public class CMD_new_block_appointment extends Cmd {
    public String getCmd() { return "new_block_appointment"; }
}
