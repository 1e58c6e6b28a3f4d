/*
 * Gives the action name for fetching recent patients under a filter name.
 */
package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import com.selnero.doctor.sixhundredthirtytwo.network.cmds.Cmd;

public class CMD_new_get_recent_patient_list extends Cmd {
    public String getCmd() { return "new_get_recent_patient_list"; }
}
