package com.hp.umb.adapter;

/**
 * Replies with the status named by its parameter "status", the text of "text" as return data, the
 * number of "tag" values as return code, and its parameters as output parameters.
 */
public class EchoAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    @Override
    public void onInitialization() {
    }

    @Override
    public ActionReply execute() {
        ActionReply reply = new ActionReply(getActionQuery(), ActionStatus.valueOf(getFirstParameterFromKeyAsString("status")), "echo");
        reply.setReturnData(getFirstParameterFromKeyAsString("text"));
        reply.setReturnCode(getParametersFromKey("tag").size());
        reply.getOutputParameters().addAll(getParameters());
        return reply;
    }
}
