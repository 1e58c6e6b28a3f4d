package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMDgetCollaboratorList extends Cmd {
    public String getCmd() { return "get_collaborator_list"; }
}
