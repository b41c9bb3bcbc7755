/*
 * Checks that settings survive a run. A full ecoHost.ini is written under a temporary APPDATA, the
 * program runs in a child JVM through this class's main, and after it exits the file is read back
 * with Properties. Every value must match what was written except the password, which must be
 * absent.
 */
package panel;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Test;

// ecoHost.ini is read at start and written back on exit, in a program of its own
public class SettingsTest {
	@Test(timeout = 60000)
	public void settingsAreReadAtStartAndWrittenBackOnClose() throws Exception
	{
		File appData = Files.createTempDirectory("appdata").toFile();
		File ini = new File(appData, "ECoCoMS/EcoMux/ecoHost.ini");
		ini.getParentFile().mkdirs();
		Files.writeString(ini.toPath(), "SSHServer=10.9.8.7\nSSHServerPort=7000\nDeviceIPaddress=10.0.0.5\n"
				+ "DevicePort=7001\nLocalPort=7002\nUserName=alice\nPassword=secret\nDeviceCtrl=1\n");
		// A separate JVM with the same classpath keeps this run's static window and its exit apart
		// from other tests.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SettingsTest.class.getName()).inheritIO();
		pb.environment().put("APPDATA", appData.getPath());
		// Exit code 2 means LAN mode was not restored from DeviceCtrl=1, and 0 is expected after
		// Close.
		assertEquals(0, pb.start().waitFor());

		Properties p = new Properties();
		p.load(new FileReader(ini));
		assertEquals("10.9.8.7", p.getProperty("SSHServer"));
		assertEquals("7000", p.getProperty("SSHServerPort"));
		assertEquals("10.0.0.5", p.getProperty("DeviceIPaddress"));
		assertEquals("7001", p.getProperty("DevicePort"));
		assertEquals("7002", p.getProperty("LocalPort"));
		assertEquals("alice", p.getProperty("UserName"));
		assertEquals("1", p.getProperty("DeviceCtrl"));
		assertNull(p.getProperty("Password"));
	}

	/**
	 * The program under test: starts as a user starts it, checks that LAN mode was restored,
	 * then presses Close.
	 */
	public static void main(String[] args) throws Exception
	{
		SSHhost.main(args);
		SwingUtilities.invokeAndWait(() -> {
			// The check and the click run on the event thread, after the tasks queued during
			// start.
			if( !MainFrame.socket.isSelected() )
				System.exit(2);
			SSHhost.frame.closeButton.doClick();
		});
	}
}
