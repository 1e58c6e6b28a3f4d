package com.selnero.doctor.sixhundredthirtytwo.network.cmds;

public class CMDSendCollaboratorRequest extends Cmd {
    public String getCmd() { return "send_collaborator_request"; }
}
