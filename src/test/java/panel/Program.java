/*
 * Prepares ecoHost.ini and the SSH known_hosts file, starts the program in this JVM, then drives
 * and inspects its window. Clicks run on the event thread and wait for the work they queue there.
 * await polls a condition, printed reads the debug console, and roundTrip talks to a local TCP
 * port.
 */
package panel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

// Starts the program as a user does, with the settings a test gives, and drives its window
class Program {
	static final String SERVER = "SSHServer=127.0.0.1\nUserName=devtest\nPassword=devtest-pw\n";

	/**
	 * Writes ecoHost.ini under APPDATA (none when ini is null), trusts the local SSH server's
	 * key for the user.home the tests run with, and starts the program.
	 */
	static void start(String ini) throws Exception
	{
		File settings = new File(System.getenv("APPDATA"), "ECoCoMS/EcoMux/ecoHost.ini");
		settings.getParentFile().mkdirs();
		// Deleted first so a file left by an earlier test class never carries over.
		settings.delete();
		if( ini != null )
			Files.writeString(settings.toPath(), ini);
		Path hostKey = Path.of("/etc/ssh/ssh_host_rsa_key.pub");
		if( Files.exists(hostKey) )
		{
			Path knownHosts = Path.of(System.getProperty("user.home"), ".ssh", "known_hosts");
			Files.createDirectories(knownHosts.getParent());
			Files.writeString(knownHosts, "127.0.0.1 " + Files.readString(hostKey));
		}
		SSHhost.main(new String[0]);
		// An empty task on the event thread returns only after the tasks queued during start have
		// run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Clicks on the event thread and waits for the work the click posts there.
	 */
	static void click(AbstractButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(button::doClick);
		SwingUtilities.invokeAndWait(() -> {});
	}

	static boolean await(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 100 ms up to 200 times, about 20 seconds, and then checks once more for the
		// result.
		for( int i = 0; i < 200 && !condition.getAsBoolean(); i++ )
			Thread.sleep(100);
		return condition.getAsBoolean();
	}

	/**
	 * How often the line stands in the debug console since the last Connect/Disconnect click.
	 */
	static long printed(String line)
	{
		// Counts only lines that equal the text exactly, so a line that merely contains it does
		// not count.
		return MainFrame.txtConsole.getText().lines().filter(line::equals).count();
	}

	/**
	 * Sends a line to 127.0.0.1 at the port and gives the line that comes back, or null when
	 * nothing listens or nothing answers.
	 */
	static String roundTrip(int port, String line)
	{
		try( Socket s = new Socket("127.0.0.1", port) ) {
			// A 5 second read timeout makes a silent peer throw, and that gives null.
			s.setSoTimeout(5000);
			s.getOutputStream().write((line + "\n").getBytes());
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		} catch (Exception e) {
			return null;
		}
	}
}
