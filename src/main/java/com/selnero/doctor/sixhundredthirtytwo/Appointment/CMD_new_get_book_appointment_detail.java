/*
 * Gives the action name for loading the booking screen's lists and patients.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;

public class CMD_new_get_book_appointment_detail extends Cmd {
    public String getCmd() { return "new_get_book_appointment_detail"; }
}
