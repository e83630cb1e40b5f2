/*
 * Checks that a crash report is mailed with the tech report attached. The test starts a local SMTP
 * sink and a plist DTD server, then runs this class's main in a separate JVM through MacOSJvm.run.
 * It passes the sink's host and port, the system_profiler command and the DTD URL as system
 * properties. The main starts the platform and sends one report. The test then parses the captured
 * mail and checks its subject, body and zipped attachment.
 */
package jp.elvera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.PlistDtdServer;
import stubs.mail.SmtpSink;

/**
 * The crash report of a started platform reaches the SMTP stand-in with the tech report
 * attached (in a JVM that calls itself macOS, the platform the tech report knows).
 */
class CrashReporterTest {

	@TempDir
	File dir;

	@Test
	void mailsTheReportWithTheTechReportAttached() throws Exception {
		// Port 0 lets each server take a free port, which is read back through getPort and
		// getDtdURL so that parallel runs do not clash.
		try (SmtpSink sink = new SmtpSink(0, null); PlistDtdServer dtdServer = new PlistDtdServer(0)) {
			// The temporary folder goes in as args[0], where main puts the platform's temporary
			// and log files.
			MacOSJvm.run(dir, CrashReporterTest.class, List.of(
					CrashReporter.SMTP_HOST_PROPERTY + "=127.0.0.1",
					CrashReporter.SMTP_PORT_PROPERTY + "=" + sink.getPort(),
					"elvera.system_profiler=" + MacOSJvm.systemProfiler(dtdServer.getDtdURL()),
					"elvera.plist.dtd.url=" + dtdServer.getDtdURL()), dir.getPath());

			String mail = sink.poll(10);
			// A null mail means nothing reached the sink within the poll.
			assertNotNull(mail);
			// The raw text goes back to bytes as ISO-8859-1, which maps every char 0–255 to one
			// byte, so JavaMail parses the message as it was sent.
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
					new ByteArrayInputStream(mail.getBytes(StandardCharsets.ISO_8859_1)));
			assertEquals("crash test", message.getSubject());
			Multipart content = (Multipart) message.getContent();
			// Part 0 is the text body, which carries the stack trace of the reported exception.
			assertTrue(((String) content.getBodyPart(0).getContent()).contains("java.lang.IllegalStateException: crash test"));
			BodyPart attachment = content.getBodyPart(1);
			assertEquals("subio_tech_report.zip", attachment.getFileName());
			try (ZipInputStream zip = new ZipInputStream(attachment.getInputStream())) {
				assertEquals("environment.txt", zip.getNextEntry().getName());
			}
		}
	}

	/** The crash report of a started platform, sent from the macOS JVM. */
	public static void main(String[] args) throws Exception {
		// Both folders must be set before startup, which reads them.
		IOUtils.FOLDER_TEMPORARY = args[0];
		IOUtils.FOLDER_LOGS = args[0];
		SubioPlatform.getInstance().startup();
		new CrashReporter().send(new IllegalStateException("crash test"));
		// An explicit exit ends the child even if threads started by the platform are still
		// running, so run sees exit code 0.
		System.exit(0);
	}
}
