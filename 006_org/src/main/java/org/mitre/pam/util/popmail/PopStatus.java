package org.mitre.pam.util.popmail;

/**
 * The answer of a POP3 server to one command: whether it said +OK, its status line, and for
 * multi-line answers the lines that followed.
 */
public class PopStatus
{
    private final boolean ok;
    private final String response;
    private final String[] responses;

    PopStatus(boolean ok, String response, String[] responses)
    {
        this.ok = ok;
        this.response = response;
        this.responses = responses;
    }

    public boolean OK()
    {
        return ok;
    }

    public String Response()
    {
        return response;
    }

    public String[] Responses()
    {
        return responses;
    }
}
