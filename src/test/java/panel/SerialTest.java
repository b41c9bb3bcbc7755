/*
 * Runs the program in RS232 mode against a pseudo-terminal pair: the program sees /dev/ttyV9, and
 * the test reads and writes the device's end through /tmp/ttyV9-device. The tests check the bridge
 * between the local TCP port and the serial port in both directions, and an SSH connection that
 * reaches that bridge. They also check that switching to LAN closes both sides and switching back
 * reopens them.
 */
package panel;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The serial server and RS232 mode, with the pseudo-terminal device stand-in
public class SerialTest {
	static Process device;
	static BufferedReader fromDevice;
	static OutputStream toDevice;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		device = new ProcessBuilder("bash", "stubs/serial-device", "/dev/ttyV9", "/tmp/ttyV9-device").inheritIO().start();
		// Waits for the helper script to create both ends before opening them.
		assertTrue(Program.await(() -> new File("/dev/ttyV9").exists() && new File("/tmp/ttyV9-device").exists()));
		fromDevice = new BufferedReader(new InputStreamReader(new FileInputStream("/tmp/ttyV9-device")));
		toDevice = new FileOutputStream("/tmp/ttyV9-device");
		// DeviceCtrl=0 starts the program in RS232 mode, with the serial server on local port
		// 9401.
		Program.start(Program.SERVER + "SSHServerPort=9411\nLocalPort=9401\nDeviceCtrl=0\n");
		// Port and baud are chosen on the event thread, and bridgeCarriesBytesBothWays then
		// expects the serial side to be open.
		SwingUtilities.invokeAndWait(() -> {
			MainFrame.rs232port.setSelectedItem("ttyV9");
			MainFrame.baud.setSelectedItem("115200");
		});
	}

	static int localPort()
	{
		return Integer.parseInt(MainFrame.localPort.getText());
	}

	@AfterClass
	public static void stopDevice()
	{
		device.destroy();
	}

	@Test(timeout = 60000)
	public void bridgeCarriesBytesBothWays() throws Exception
	{
		assertEquals("ttyV9", MainFrame.rs232port.getSelectedItem());
		assertEquals("OK", MainFrame.serialStatus.getText());
		assertEquals("OK", MainFrame.socketStatus.getText());
		try( Socket client = new Socket("127.0.0.1", localPort()) ) {
			client.getOutputStream().write("to device\n".getBytes());
			// Bytes the client sends come out at the device end of the terminal.
			assertEquals("to device", fromDevice.readLine());
			toDevice.write("to client\n".getBytes());
			assertEquals("to client", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
		}
	}

	@Test(timeout = 120000)
	public void connectForwardsToTheSerialServerOnTheNewLocalPort() throws Exception
	{
		MainFrame f = SSHhost.frame;
		// Set before Connect so the connection uses the new local port.
		MainFrame.localPort.setText("9402");
		Program.click(f.actionButton);
		assertTrue(Program.await(() -> MainFrame.connectionLabel.getText().equals("Connected")));
		// Acts as the device: it reads the line forwarded to it and answers with dev: in front.
		Thread answer = new Thread(() -> {
			try {
				toDevice.write(("dev:" + fromDevice.readLine() + "\n").getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		answer.start();
		// The reply must come back through port 9411 after crossing the serial line both ways.
		assertEquals("dev:ping", Program.roundTrip(9411, "ping"));
		Program.click(f.actionButton);
	}

	@Test
	public void switchToLanClosesTheBridge() throws Exception
	{
		Program.click(MainFrame.socket);
		assertEquals("Bad", MainFrame.serialStatus.getText());
		assertEquals("Bad", MainFrame.socketStatus.getText());
		// Nothing listens on the local port any more, so roundTrip gives null.
		assertNull(Program.roundTrip(localPort(), "closed"));
		Program.click(MainFrame.rs232);
		assertEquals("OK", MainFrame.socketStatus.getText());
		// With the port chosen again, the serial status must read OK.
		SwingUtilities.invokeAndWait(() -> MainFrame.rs232port.setSelectedItem("ttyV9"));
		assertEquals("OK", MainFrame.serialStatus.getText());
	}
}
