/*
 * Each start() spawns a new thread, and the value construct() returns is ignored.
 */
package panel;

// Runs construct() on a thread of its own, so the window stays responsive
abstract class SwingWorker {
	public abstract Object construct();

	public void start()
	{
		new Thread(this::construct).start();
	}
}
