/*
 * Starts a local SMTP server before each test and stops it afterwards, then checks what MailSender
 * delivers: sender, reply-to, To and Cc addresses, a non-ASCII subject and body in UTF-8, and the
 * X-Mailer header. A second test shows that a malformed address is rejected as soon as it is set.
 */
package org.privozo.util.email;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import junit.framework.Assert;
import junit.framework.TestCase;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sends through GreenMail, an SMTP server on localhost that stands in for a real one.
 */
public class MailSenderTest extends TestCase
{
	private GreenMail greenMail;

	public MailSenderTest(String sTestName)
	{
		super(sTestName);
	}

	protected void setUp()
	{
		// The tests take the port from getSmtp().getPort() rather than assuming a fixed number.
		greenMail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
	}

	protected void tearDown()
	{
		greenMail.stop();
	}

	public void testSendsMessage() throws Exception
	{
		// The third argument becomes the X-Mailer header.
		MailSender sender = new MailSender("localhost", greenMail.getSmtp().getPort(), "FileLister");
		sender.setCharacterSet("UTF-8");
		sender.setFrom("Jürgen Sender", "sender@example.org");
		sender.setTo("Receiver", "to@example.org");
		// A null personal name is accepted.
		sender.setCc(null, "cc@example.org");
		sender.setSubject("Größe");
		sender.setText("Grüße aus dem Index");
		sender.sendMessage();

		// Two messages are awaited because the server keeps one copy per recipient, here To and
		// Cc; only the first copy is inspected.
		Assert.assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage message = greenMail.getReceivedMessages()[0];
		Assert.assertEquals("sender@example.org", ((InternetAddress)message.getFrom()[0]).getAddress());
		Assert.assertEquals("Jürgen Sender", ((InternetAddress)message.getFrom()[0]).getPersonal());
		// Reply-To is filled with the sender's address without a separate call.
		Assert.assertEquals("sender@example.org", ((InternetAddress)message.getReplyTo()[0]).getAddress());
		Assert.assertEquals("to@example.org", ((InternetAddress)message.getRecipients(MimeMessage.RecipientType.TO)[0]).getAddress());
		Assert.assertEquals("cc@example.org", ((InternetAddress)message.getRecipients(MimeMessage.RecipientType.CC)[0]).getAddress());
		Assert.assertEquals("Größe", message.getSubject());
		Assert.assertEquals("Grüße aus dem Index", ((String)message.getContent()).trim());
		// UTF-8 has to appear in the content type as its charset.
		Assert.assertTrue(message.getContentType().toLowerCase().indexOf("utf-8") > 0);
		Assert.assertEquals("FileLister", message.getHeader("X-Mailer")[0]);
	}

	public void testMalformedAddress() throws Exception
	{
		// The mailer name may be null, and the bad address fails inside setTo with a fixed
		// message, before anything is sent.
		MailSender sender = new MailSender("localhost", greenMail.getSmtp().getPort(), null);
		try
		{
			sender.setTo(null, "not an address@@");
			Assert.fail("no MessagingException");
		}
		catch(MessagingException me)
		{
			Assert.assertEquals("Address is not formatted correctly!", me.getMessage());
		}
	}
}
