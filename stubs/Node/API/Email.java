// Stand-in for the node's Node.API.Email: sends a message through an SMTP server with JavaMail.
package Node.API;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class Email
{
	private String host;
	private String port;
	private String user;
	private String password;

	public Email(String host, String port, String user, String password)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * @param contentType "HTML" sends the body as HTML, anything else as plain text
	 * @param attachments file paths
	 * @param priority the Importance header, such as "NORMAL"
	 * @return true when sent, false when the server refuses it
	 */
	public boolean SendEmail(String subject, String body, String sender, String receiver, ArrayList ccList,
			ArrayList bccList, String contentType, ArrayList attachments, String priority) throws Exception
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port == null ? "25" : port);
		Authenticator auth = null;
		if (user != null && user.length() > 0)
		{
			props.put("mail.smtp.auth", "true");
			auth = new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(user, password);
				}
			};
		}
		MimeMessage msg = new MimeMessage(Session.getInstance(props, auth));
		msg.setFrom(new InternetAddress(sender));
		msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver.trim()));
		AddRecipients(msg, Message.RecipientType.CC, ccList);
		AddRecipients(msg, Message.RecipientType.BCC, bccList);
		msg.setSubject(subject);
		msg.setHeader("Importance", priority.toLowerCase());
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setContent(body, "HTML".equalsIgnoreCase(contentType) ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
		parts.addBodyPart(text);
		for (int i = 0; attachments != null && i < attachments.size(); i++)
		{
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile((String)attachments.get(i));
			parts.addBodyPart(file);
		}
		msg.setContent(parts);
		try
		{
			Transport.send(msg);
			return true;
		}
		catch (MessagingException e)
		{
			Logger.getLogger(getClass()).warn("The mail server refused the message: " + e);
			return false;
		}
	}

	private void AddRecipients(MimeMessage msg, Message.RecipientType type, ArrayList list) throws MessagingException
	{
		for (int i = 0; list != null && i < list.size(); i++)
		{
			msg.addRecipients(type, InternetAddress.parse(((String)list.get(i)).trim()));
		}
	}
}
