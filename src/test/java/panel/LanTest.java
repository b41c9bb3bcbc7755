/*
 * Runs the program in LAN mode against a local SSH server and an echo device on port 9301. It
 * checks connect, automatic re-login after the server drops the session, a quick Disconnect then
 * Connect, disconnect itself, and failures that must not retry. Settings are written before start,
 * and every check uses Program's helpers, which click on the event thread and poll the debug
 * console.
 */
package panel;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Connect over LAN through the local OpenSSH server to the echo device stand-in
public class LanTest {
	static Process device;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		device = new ProcessBuilder("bash", "stubs/echo-device", "9301").inheritIO().start();
		// DeviceCtrl=1 starts the program in LAN mode, so the device address and port given here
		// are the ones used.
		Program.start(Program.SERVER + "SSHServerPort=9311\nDeviceIPaddress=127.0.0.1\nDevicePort=9301\nDeviceCtrl=1\n");
	}

	@AfterClass
	public static void stopDevice()
	{
		device.destroy();
	}

	@Test(timeout = 120000)
	public void connectForwardsReconnectsAfterADropAndDisconnects() throws Exception
	{
		MainFrame f = SSHhost.frame;
		Program.click(f.actionButton);
		assertTrue(Program.await(() -> MainFrame.connectionLabel.getText().equals("Connected")));
		assertEquals("Disconnect", f.actionButton.getText());
		assertFalse(MainFrame.sshServer.isEnabled());
		// A line sent to port 9311 must come back unchanged from the echo device.
		assertEquals("hello", Program.roundTrip(9311, "hello"));

		// The server ends the session; the loop logs in again
		new ProcessBuilder("pkill", "-f", "sshd: devtest").start().waitFor();
		// printed counts only since the last click, so two Connected lines mean one reconnect.
		assertTrue(Program.await(() -> Program.printed("Connected") == 2));
		assertEquals("again", Program.roundTrip(9311, "again"));

		// Disconnect and Connect at once, as a double click does: only the new task's loop runs
		Program.click(f.actionButton);
		Program.click(f.actionButton);
		// The second click clears the count again, so one Connected line shows that only one loop
		// logged in.
		assertTrue(Program.await(() -> Program.printed("Connected") == 1));
		assertEquals("twice", Program.roundTrip(9311, "twice"));

		Program.click(f.actionButton);
		assertEquals("Not connected", MainFrame.connectionLabel.getText());
		assertEquals("Connect", f.actionButton.getText());
		assertTrue(MainFrame.sshServer.isEnabled());
		assertTrue(Program.await(() -> Program.roundTrip(9311, "gone") == null));
	}

	@Test(timeout = 120000)
	public void wrongPasswordOrBadPortFailsWithoutRetry() throws Exception
	{
		checkFailure(MainFrame.passwordField, "wrong-pw");
		checkFailure(MainFrame.sshServerPort, "91x1");
	}

	static void checkFailure(javax.swing.JTextField field, String value) throws Exception
	{
		MainFrame f = SSHhost.frame;
		String good = field.getText();
		field.setText(value);
		Program.click(f.actionButton);
		assertTrue(Program.await(() -> MainFrame.connectionLabel.getText().equals("Connection fail")));
		// Waits long enough for any retry to show, so a single failure line proves none happened.
		Thread.sleep(1500);
		assertEquals(1, Program.printed("Connection fail"));
		assertTrue(MainFrame.ct.isDone());
		assertEquals("Connect", f.actionButton.getText());
		assertTrue(MainFrame.sshServer.isEnabled());
		// Puts the working value back so the next check connects.
		field.setText(good);
	}
}
