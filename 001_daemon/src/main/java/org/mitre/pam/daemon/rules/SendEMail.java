/*
 * Jess function sendMail. Its five arguments are body, subject, recipient, sender and SMTP server.
 * It builds a MIME message and sends it through that server, returning TRUE on success and FALSE
 * on an IOException.
 */
package org.mitre.pam.daemon.rules;

import java.io.IOException;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.util.smtp.MIMEc;
import org.mitre.pam.util.smtp.SendMail;

class SendEMail implements Userfunction
{
    private String m_name = "sendMail";

    public SendEMail()
    {
    }

    public String name() {
	    return m_name;
    }

    public Value call(ValueVector vv, Context context) throws ReteException {
	String body, subject, to, from, SMTPserver;
	MIMEc message;
	int nargs = vv.size();

	// Fewer than five arguments after the name gives FALSE without sending; extra arguments are
	// ignored.
	if (nargs < 6) {
	    	return Funcall.FALSE();
	}
	//0 : name 
	
	body = vv.get(1).stringValue();
	subject = vv.get(2).stringValue();
        to = vv.get(3).stringValue();
	from = vv.get(4).stringValue();
        SMTPserver = vv.get(5).stringValue();
    
	message = new MIMEc();
	message.setTo(to);
	message.setFrom(from);
	message.setSubject(subject);
	message.setBody(body);

	return sendMail(SMTPserver, message);    
    }

    protected Value sendMail(String SMTPserver, MIMEc message)
    {
	SendMail mailer;

	mailer =  new SendMail(SMTPserver);

	// Only an IOException becomes FALSE; any other exception from the mailer reaches the engine.
	try {
	    mailer.sendMail(message);
	} catch (IOException e1) {
	    return Funcall.FALSE();
	}
	return Funcall.TRUE();
    }
}
