/*
 * Emails an error report for a Throwable over SMTP. The message has a plain-text part and a zip
 * attachment produced by TechReportFactory in the temporary folder. The text part holds the user
 * name, the application's full version, the OS, the JVM data model and the stack trace. send
 * drives the steps in order: build the text part, build the attachment, create a session, address
 * the message and hand it to Transport. The zip path is deleted in a finally block whatever the
 * outcome.
 */
package jp.elvera;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.io.TechReportFactory;

/**
 * Crash reporter class.
 */
class CrashReporter
{
	/** to address */
	private static final String TO_ADDRESS = "bugreport@reports.example";
	/** smtp server */
	private static final String SMTP_SERVER = "mail.reports.example";
	/** smtp port */
	private static final int SMTP_PORT = 587;
	/** System properties that replace SMTP_SERVER and SMTP_PORT, e.g. with a local SMTP sink's. */
	static final String SMTP_HOST_PROPERTY = "elvera.crashreport.smtp.host";
	static final String SMTP_PORT_PROPERTY = "elvera.crashreport.smtp.port";

	//===========================================================================
	/**
	 * Send error report.
	 * @param	e error
	 * @throws	AddressException
	 * @throws	MessagingException
	 * @throws	IOException
	 */
	public void send(Throwable e) throws AddressException, MessagingException, IOException
	{
		// Declared outside the try so the finally block can delete the report zip; it stays null
		// if building the text body fails, and then no delete is tried.
		File file = null;

		try
		{
			Multipart mp = new MimeMultipart();
			StringBuilder message = new StringBuilder();

			// Each header line is a "Key: value" pair closed by a newline, e.g. "Architecture:
			// 64bit" when sun.arch.data.model is 64.
			message.append("Milestone: bugreport\n");
			message.append("User Name: " + System.getProperty("user.name"));
			message.append("\n");

			message.append("Subio Platform: " + Subio.getFullVersion());
			message.append("\n");

			message.append("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
			message.append("\n");

			message.append("Architecture: " + System.getProperty("sun.arch.data.model") + "bit");
			message.append("\n");

			// The trailing space indents the first line of the stack trace by one character.
			message.append("Description:\n ");
			message.append(getStackTraceMessage(e));
			message.append("\n");

			mp.addBodyPart(this.createBodyPart(message.toString()));

			// The zip path is fixed: the temporary folder plus a constant file name, made
			// absolute.
			file = new File(IOUtils.FOLDER_TEMPORARY + File.separator + "subio_tech_report.zip").getAbsoluteFile();
			// The report zip is written inside createAttachmentPart, before any SMTP session
			// exists, so it is on disk even if sending later fails.
			mp.addBodyPart(this.createAttachmentPart(file, "application/zip"));

			// The host comes from the system property when set, otherwise the default server; the
			// report address is also passed as the sender.
			Session session = this.createSession(System.getProperty(SMTP_HOST_PROPERTY, SMTP_SERVER), TO_ADDRESS);
			// The subject is the throwable's own message.
			Message mimeMessage = this.createMessage(session, TO_ADDRESS, e.getMessage(), mp);
			// Transport.send connects, sends and closes in one call; a failure reaches the caller
			// as MessagingException after the finally block has run.
			Transport.send(mimeMessage);
		} finally
		{
			// Deletion runs whether sending succeeded or threw, so report zips do not pile up in
			// the temporary folder.
			if(file != null)
				file.delete();
		}
	}

	//===========================================================================
	/**
	 * Create body part.
	 * @param	text text message
	 * @throws	MessagingException
	 */
	private MimeBodyPart createBodyPart(String text) throws MessagingException
	{
		MimeBodyPart mbp = new MimeBodyPart();

		mbp.setText(text);

		return mbp;
	}

	//===========================================================================
	/**
	 * Create attachment part.
	 * @param	file attachment file
	 * @param	mimeType MIME type
	 * @throws	IOException
	 * @throws	MessagingException
	 */
	private MimeBodyPart createAttachmentPart(File file, String mimeType) throws IOException, MessagingException
	{
		// TechReportFactory.create receives the absolute path, and the File it returns is what
		// gets attached; that File's name supplies the attachment name.
		file = TechReportFactory.create(file.getAbsolutePath());

		FileDataSource fileDataSource = new FileDataSource(file);
		MimeBodyPart mbp = new MimeBodyPart();

		mbp.setDataHandler(new DataHandler(fileDataSource));
		// encodeWord turns a non-ASCII name into an RFC 2047 encoded word so the header stays
		// valid; plain ASCII names pass through unchanged.
		mbp.setFileName(MimeUtility.encodeWord(fileDataSource.getName()));

		// The header pairs the given MIME type with the quoted, encoded name, e.g.
		// application/zip; name="report.zip".
		mbp.setHeader("Content-Type", mimeType + "; name=\"" + MimeUtility.encodeWord(fileDataSource.getName()) + "\"");

		return mbp;
	}

	//===========================================================================
	/**
	 * Create session.
	 * @param	smtpServer smtp server
	 * @param	from from address
	 */
	private Session createSession(String smtpServer, String from)
	{
		Properties prop = new Properties();

		prop.put("mail.smtp.host", smtpServer);
		// Integer.getInteger falls back to 587 when the port property is absent or not a valid
		// integer.
		prop.put("mail.smtp.port", Integer.getInteger(SMTP_PORT_PROPERTY, SMTP_PORT));

		// mail.host repeats the SMTP host and mail.from holds the report address, for JavaMail
		// code that reads these general keys.
		prop.put("mail.host", smtpServer);
		prop.put("mail.from", from);

		// getInstance builds a new Session for each report, and with no Authenticator the
		// connection is made without login credentials.
		Session session = Session.getInstance(prop, null);
		session.setDebug(false);

		return session;
	}

	//===========================================================================
	/**
	 * Create mail message.
	 * @param	session session
	 * @param	to to address
	 * @param	subject subject
	 * @param	content content
	 * @throws	AddressException
	 * @throws	MessagingException
	 */
	private Message createMessage(Session session, String to, String subject, Multipart content) throws AddressException, MessagingException
	{
		Message message = new MimeMessage(session);

		// Sender and recipient are both the single report address.
		message.setFrom(new InternetAddress(to));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject);
		message.setContent(content);
		// The sent date is the time the message is built, just before Transport.send.
		message.setSentDate(new Date());

		return message;
	}

	//===========================================================================
	/**
	 * Get stack trace message.
	 * @param	e error
	 */
	private String getStackTraceMessage(Throwable e)
	{
		StringBuilder sb = new StringBuilder();

		// Appending the throwable uses its toString: the class name, then ": " and the message
		// when there is one.
		sb.append(e).append("\n");

		// Only e's own frames are listed, one per line, from the most recent call outward.
		for(StackTraceElement trace : e.getStackTrace())
			sb.append(trace).append("\n");

		return sb.toString();
	}
}
