package org.privozo.util.email;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A generic MailSender class.
 */
public class MailSender
{
    /**
     * The message to be built.
     */
    private MimeMessage message;

    /**
     * The character set to be used.
     */
    private String sCharset = "iso8859-1";

    /**
     * The constructor for this MailSender.
     *
     * @param sessionProperties
     *            The mail properties.
     * @param sXMailer
     *            The name of the X-Mailer.
     * @throws javax.mail.MessagingException
     *             If the SMTP provider is not available or a header
     *             cannot be set.
     */
    public MailSender(Properties sessionProperties, String sXMailer)
            throws MessagingException
    {
        // The properties are passed to Session.getInstance as given.
        init(sessionProperties, sXMailer);
    }

    /**
     * The constructor for this MailSender. This will only specify a host name
     * and port. Additional headers should be specified further.
     *
     * @param sSMTPHost
     *            The SMTP host name.
     * @param iSMTPPort
     *            The SMTP host port.
     * @param sXMailer
     *            The name of the X-Mailer.
     * @throws javax.mail.MessagingException
     *             If the SMTP provider is not available or a header
     *             cannot be set.
     */
    public MailSender(String sSMTPHost, int iSMTPPort, String sXMailer)
            throws MessagingException
    {
        Properties sessionProperties = new Properties();
        sessionProperties.put("mail.smtp.host", sSMTPHost);
        // The port is stored as a String because Properties.getProperty returns null for
        // non-String values.
        sessionProperties.put("mail.smtp.port", Integer.valueOf(iSMTPPort)
                .toString());
        init(sessionProperties, sXMailer);
    }

    /**
     * Initializes the mail session and the message.
     *
     * @param sessionProperties
     *            The mail properties.
     * @param sXMailer
     *            The name of the X-Mailer.
     * @throws javax.mail.MessagingException
     *             If the SMTP provider is not available or a header
     *             cannot be set.
     */
    private void init(Properties sessionProperties, String sXMailer)
            throws MessagingException
    {
        // getInstance creates a new session for this sender rather than using the shared default
        // session.
        Session session = Session.getInstance(sessionProperties);
        message = new MimeMessage(session);
        // A null X-Mailer falls back to the runtime class name, so a subclass reports its own
        // name.
        setHeader("X-Mailer", (sXMailer == null) ? this.getClass().getName()
                : sXMailer);
        // getProvider throws a MessagingException when no smtp provider is configured. A null
        // version leaves the header as plain "Java Mail API".
        String sVersion = session.getProvider("smtp").getVersion();
        setHeader("X-Mailer-Engine_Base_Language", new StringBuffer(
                "Java Mail API").append(
                (sVersion == null) ? ("")
                        : (new StringBuffer(" ").append(sVersion).toString()))
                .toString());
    }

    /**
     * Sets a header. This will overwrite a header.
     *
     * @param sKey
     *            The key of the header to be set.
     * @param sValue
     *            The value of the header to be set.
     * @throws javax.mail.MessagingException
     * @see javax.mail.Part#setHeader(String, String)
     */
    public void setHeader(String sKey, String sValue) throws MessagingException
    {
        // Any existing values of this header are replaced.
        message.setHeader(sKey, sValue);
    }

    /**
     * Sets the character set.
     *
     * @param sCharacterSet
     *            The character set to be used.
     */
    public void setCharacterSet(String sCharacterSet)
    {
        // The charset is read when the subject, text or names are set. Values set earlier keep
        // their original encoding.
        sCharset = sCharacterSet;
    }

    /**
     * Sets the message to be sent (from) to a certain address.
     *
     * @param sFromName
     *            The name of the originator of the message.
     * @param sFromAddress
     *            The address of the originator of the message.
     * @throws javax.mail.MessagingException
     *             If the address is not formatted correctly
     *             or character encoding is not supported.
     */
    public void setFrom(String sFromName, String sFromAddress)
            throws MessagingException
    {
        // Reply-To is copied from the From just set, so each call replaces both. Both wrapped
        // exceptions are rethrown as MessagingException.
        try
        {
            // all will have the same From address
            message.setFrom(buildAddress(sFromName, sFromAddress));

            // everybody to reply to the same address
            message.setReplyTo(message.getFrom());
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new MessagingException(
                    "Unsupported character encoding in address!", uee);
        }
        catch (AddressException ae)
        {
            throw new MessagingException("Address is not formatted correctly!",
                    ae);
        }
    }

    /**
     * Sets the message to be sent to a certain address.
     *
     * @param sToName
     *            The name of the recipient of the message.
     * @param sToAddress
     *            The address of the recipient of the message.
     * @throws javax.mail.MessagingException
     *             If the address is not formatted correctly
     *             or character encoding is not supported.
     */
    public void setTo(String sToName, String sToAddress)
            throws MessagingException
    {
        // setRecipient replaces any earlier To recipients, so only the address from the last call
        // remains.
        try
        {
            // all will have the same "To" address
            message.setRecipient(Message.RecipientType.TO, buildAddress(
                    sToName, sToAddress));
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new MessagingException(
                    "Unsupported character encoding in address!", uee);
        }
        catch (AddressException ae)
        {
            throw new MessagingException("Address is not formatted correctly!",
                    ae);
        }
    }

    /**
     * Sets the message to be sent to a certain address.
     *
     * @param sCcName
     *            The name of the Cc recipient of the message.
     * @param sCcAddress
     *            The address of the Cc recipient of the message.
     * @throws javax.mail.MessagingException
     *             If the address is not formatted correctly
     *             or character encoding is not supported.
     */
    public void setCc(String sCcName, String sCcAddress)
            throws MessagingException
    {
        // setRecipient replaces any earlier Cc recipients, so only the address from the last call
        // remains.
        try
        {
            // all will have the same "Cc" address
            message.setRecipient(Message.RecipientType.CC, buildAddress(sCcName,
                    sCcAddress));
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new MessagingException(
                    "Unsupported character encoding in address!", uee);
        }
        catch (AddressException ae)
        {
            throw new MessagingException("Address is not formatted correctly!",
                    ae);
        }
    }

    /**
     * Sets the message to be sent to a certain address.
     *
     * @param sBccName
     *            The name of the Bcc recipient of the message.
     * @param sBccAddress
     *            The address of the Bcc recipient of the message.
     * @throws javax.mail.MessagingException
     *             If the address is not formatted correctly
     *             or character encoding is not supported.
     */
    public void setBcc(String sBccName, String sBccAddress)
            throws MessagingException
    {
        try
        {
            // Any earlier Bcc recipients are replaced, so only the address from the last call
            // remains.
            message.setRecipient(Message.RecipientType.BCC, buildAddress(
                    sBccName, sBccAddress));
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new MessagingException(
                    "Unsupported character encoding in address!", uee);
        }
        catch (AddressException ae)
        {
            throw new MessagingException("Address is not formatted correctly!",
                    ae);
        }
    }

    /**
     * Sets the message subject.
     *
     * @param sSubject
     *            The subject of the message.
     * @throws javax.mail.MessagingException
     */
    public void setSubject(String sSubject) throws MessagingException
    {
        // The subject is encoded with the charset current at this call.
        message.setSubject(sSubject, sCharset);
    }

    /**
     * Sets the body text of the message.
     *
     * @param sText
     *            The text to be set.
     * @throws javax.mail.MessagingException
     */
    public void setText(String sText) throws MessagingException
    {
        // The body is encoded with the charset current at this call.
        message.setText(sText, sCharset);
    }

    /**
     * Sends the message that has been built.
     *
     * @throws javax.mail.MessagingException
     *             If there is an I/O problem sending the
     *             email message.
     */
    public void sendMessage() throws MessagingException
    {
        // set the sent date
        message.setSentDate(new Date());
        // send the message
        Transport.send(message);
    }

    /**
     * Builds an internet address following all conventions of MIME encoding.
     *
     * @param sName
     *            The name of the recipient.
     * @param sAddress
     *            The email address of the recipient.
     * @return The fully formed internet address.
     * @throws javax.mail.internet.AddressException
     *             If the address is not formatted correctly.
     * @throws java.io.UnsupportedEncodingException
     *             If character encoding is not supported.
     */
    private InternetAddress buildAddress(String sName, String sAddress)
            throws AddressException, UnsupportedEncodingException
    {
        // The address string is parsed here and throws AddressException if it is malformed. A null
        // name leaves the personal part unset, and a given name is encoded with the current
        // charset.
        InternetAddress address = new InternetAddress(sAddress);
        if (sName != null)
        {
            address.setPersonal(sName, sCharset);
        }
        return address;
    }
}
