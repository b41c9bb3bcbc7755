/*
 * Starts the program once with no ecoHost.ini and checks its built-in defaults, System.out going
 * to the debug console, the switch between RS232 and LAN, and IPfield parsing. All tests share one
 * window, so the mode switch test ends back in RS232 mode.
 */
package panel;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Start, debug console, mode switch and the device IP field, with no ecoHost.ini
public class WindowTest {
	@BeforeClass
	public static void startProgram() throws Exception
	{
		// null deletes any ecoHost.ini, so only built-in defaults apply.
		Program.start(null);
	}

	@Test
	public void startShowsTheWindowWithItsDefaults()
	{
		MainFrame f = SSHhost.frame;
		assertTrue(f.isShowing());
		assertEquals("ExampleCorp Remote Device Access - ver. 1.0", f.getTitle());
		assertNotNull(f.getIconImage());
		assertEquals("ssh.examplecorp.example", MainFrame.sshServer.getText());
		assertEquals("9111", MainFrame.sshServerPort.getText());
		assertEquals("0.0.0.0", MainFrame.deviceIPaddress.getText());
		assertEquals("9001", MainFrame.localPort.getText());
		assertTrue(MainFrame.rs232.isSelected());
		assertEquals("Connect", f.actionButton.getText());
		assertEquals("Not connected", MainFrame.connectionLabel.getText());
	}

	@Test
	public void consoleOutputShowsInTheDebugArea() throws Exception
	{
		System.out.println("hello console");
		// Checked right after println with no wait, so the text is appended on the printing
		// thread.
		assertTrue(MainFrame.txtConsole.getText().contains("hello console\n"));
		Program.click(SSHhost.frame.debug);
		assertTrue(MainFrame.txtPane.isVisible());
		Program.click(SSHhost.frame.debug);
		assertFalse(MainFrame.txtPane.isVisible());
	}

	@Test
	public void modeSwitchShowsItsFieldsAndStartsOrStopsTheSerialServer() throws Exception
	{
		MainFrame f = SSHhost.frame;
		Program.click(MainFrame.socket);
		// deviceComSelect is 1 in LAN mode and 0 in RS232 mode.
		assertEquals(1, MainFrame.deviceComSelect);
		assertTrue(f.deviceIPaddressPane.isVisible());
		assertFalse(f.rs232portPane.isVisible());
		// Leaving RS232 closes the serial server's socket, so its status reads Bad.
		assertEquals("Bad", MainFrame.socketStatus.getText());
		Program.click(MainFrame.rs232);
		assertEquals(0, MainFrame.deviceComSelect);
		assertFalse(f.deviceIPaddressPane.isVisible());
		assertTrue(f.localPortPane.isVisible());
		assertEquals("OK", MainFrame.socketStatus.getText());
	}

	@Test
	public void deviceIPfieldParsesItsParts()
	{
		assertEquals("10.1.1.1", new IPfield("10.1").getText());
		assertArrayEquals(new int[] { 192, 168, 0, 0 }, IPfield.stringToIP("192.168.0"));
		assertEquals("1.2.3.4", IPfield.ipToString(IPfield.stringToIP("1.2.3.4")));
		// A non-numeric part throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> IPfield.stringToIP("1.x.3.4"));
	}
}
