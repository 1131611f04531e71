package com.app.tbmukt.component;

import com.app.tbmukt.util.Constants;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP with JavaMail. The server and the sending account come from
 * the settings (system properties) tbmukt.smtp.host, tbmukt.smtp.port, tbmukt.smtp.user and
 * tbmukt.smtp.password; without them it is Gmail's SMTP server over SSL on port 465, sent as
 * Constants.EMAIL1. It logs in only when a password is set.
 */
public class MailSender {

    private static final String GMAIL_HOST = "smtp.gmail.com";
    private static final String GMAIL_SSL_PORT = "465";

    private String[] toAddresses;
    private String subject;
    private String mailText;
    private Properties properties;
    private String password;

    public MailSender setToAddresses(String[] toAddresses) {
        this.toAddresses = toAddresses;
        return this;
    }

    public MailSender setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MailSender setMailText(String mailText) {
        this.mailText = mailText;
        return this;
    }

    /**
     * The SMTP properties: Gmail's, unless the settings give another host, port or account. SSL
     * is used on port 465 only, so a local test server on a plain port is reached without it.
     */
    public MailSender useMailPropertiesGMail() {
        String port = System.getProperty("tbmukt.smtp.port", GMAIL_SSL_PORT);
        password = System.getProperty("tbmukt.smtp.password");
        properties = new Properties();
        properties.put("mail.smtp.host", System.getProperty("tbmukt.smtp.host", GMAIL_HOST));
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.user", System.getProperty("tbmukt.smtp.user", Constants.EMAIL1));
        properties.put("mail.smtp.ssl.enable", String.valueOf(GMAIL_SSL_PORT.equals(port)));
        properties.put("mail.smtp.auth", String.valueOf(password != null));
        return this;
    }

    /**
     * Sends the mail from the account to every address; throws when the server cannot be reached
     * or refuses it.
     */
    public void send() throws MessagingException {
        final String user = properties.getProperty("mail.smtp.user");
        Authenticator authenticator = null;
        if (password != null) {
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
        }
        MimeMessage message = new MimeMessage(Session.getInstance(properties, authenticator));
        message.setFrom(new InternetAddress(user));
        InternetAddress[] recipients = new InternetAddress[toAddresses.length];
        for (int i = 0; i < toAddresses.length; i++) {
            recipients[i] = new InternetAddress(toAddresses[i]);
        }
        message.setRecipients(Message.RecipientType.TO, recipients);
        message.setSubject(subject, "UTF-8");
        message.setText(mailText, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }
}
