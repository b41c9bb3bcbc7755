/*
 * Entry point: creates the one window, sizes it to its contents, then shows it.
 */
package panel;

// Starts the program: builds the main window and shows it
public class SSHhost {
	/**
	 * The one window; ConnectToServer and OnlyStop_actionAdapter reach it here.
	 */
	static MainFrame frame;

	public static void main(String[] args)
	{
		frame = new MainFrame();
		frame.pack();
		frame.setVisible(true);
	}
}
