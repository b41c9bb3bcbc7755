/*
 * Starts by filling the port list from the system, then opens the selected serial port and a
 * listening socket. The window's change handlers call portsItemStateChanged and
 * socketPortTextValueChanged to reopen either side. The library's listener writes serial data to
 * whichever client is current, and a serve() thread for each listening socket copies client bytes
 * to whichever serial port is current. The volatile fields are the only link between these
 * threads, and the MainFrame status labels show OK or Bad after each open or close.
 */
package serialserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import panel.MainFrame;

/**
 * Bridges the serial port chosen in the window to a TCP client on localhost: bytes from the
 * client go out of the serial port, bytes from the serial port go back to the client.
 */
public class SerialServer
{
	/**
	 * These are volatile because the library's listener callback and the serve() thread read them
	 * outside the synchronized methods.
	 */
	volatile SerialPort serial;
	volatile ServerSocket server;
	volatile Socket client;

	/**
	 * Lists this machine's serial ports, then opens the chosen one and the listening socket.
	 */
	public void start()
	{
		MainFrame.rs232port.removeAllItems();
		for( SerialPort p : SerialPort.getCommPorts() )
			MainFrame.rs232port.addItem( p.getSystemPortName() );
		// Both calls close their previous side first, so start() can run again without leaving a
		// port or socket open.
		portsItemStateChanged();
		socketPortTextValueChanged();
	}

	public synchronized void stop()
	{
		closeSerial();
		closeSocket();
	}

	/**
	 * Reopens the serial port with the port and baud now chosen.
	 */
	public synchronized void portsItemStateChanged()
	{
		// The old port is closed even when the new choice fails to open, and the status is then
		// left at Bad.
		closeSerial();
		String name = (String) MainFrame.rs232port.getSelectedItem();
		// This is null when no serial ports were found.
		if( name == null )
			return;
		int baud = Integer.parseInt( (String) MainFrame.baud.getSelectedItem() );
		SerialPort port = SerialPort.getCommPort( name );
		port.setBaudRate( baud );
		if( !port.openPort() )
		{
			System.out.println( "Cannot open serial port " + name );
			return;
		}
		port.addDataListener( new SerialPortDataListener() {
			public int getListeningEvents()
			{
				return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
			}
			public void serialEvent(SerialPortEvent e)
			{
				// Read once so the null check and the write use the same client.
				Socket c = client;
				try {
					if( c != null )
						c.getOutputStream().write( e.getReceivedData() );
				} catch (IOException ex) {
					System.out.println( "Client write failed: " + ex );
				}
			}
		});
		// Set only after the port has opened and its listener is attached, so serve() never writes
		// to an unopened port.
		serial = port;
		MainFrame.serialStatus.setText( "OK" );
		System.out.println( "Serial port " + name + " open at " + baud + " bps" );
	}

	/**
	 * Listens again on 127.0.0.1 at the port now typed in the Localhost Port field.
	 */
	public synchronized void socketPortTextValueChanged()
	{
		closeSocket();
		try {
			int port = Integer.parseInt( MainFrame.localPort.getText().trim() );
			// A backlog of 1 on the loopback address, so only programs on this machine can
			// connect.
			final ServerSocket s = new ServerSocket( port, 1, InetAddress.getLoopbackAddress() );
			server = s;
			// Each listening socket gets its own serve() thread, which ends once that socket is
			// closed.
			new Thread( () -> serve( s ) ).start();
			MainFrame.socketStatus.setText( "OK" );
			System.out.println( "Listening on 127.0.0.1:" + port );
		} catch (Exception e) {
			// A non-numeric port or one already in use ends up here, and the status stays Bad.
			System.out.println( "Cannot listen on the localhost port: " + e );
		}
	}

	/**
	 * Takes one client at a time until the listening socket is closed.
	 */
	void serve(ServerSocket s)
	{
		while( !s.isClosed() )
		{
			// try-with-resources closes each client when it disconnects, and accept throws once
			// the listening socket is closed, after which isClosed ends the loop.
			try ( Socket c = s.accept() ) {
				client = c;
				System.out.println( "Client connected from " + c.getRemoteSocketAddress() );
				InputStream in = c.getInputStream();
				byte[] buf = new byte[1024];
				// read returns -1 when the client closes its side, which ends the copy.
				for( int n; (n = in.read( buf )) > 0; )
				{
					SerialPort p = serial;
					if( p != null )
						p.writeBytes( buf, n );
				}
				System.out.println( "Client disconnected" );
			} catch (IOException e) {
				// Closed by stop() or by a new port number
			}
		}
	}

	void closeSerial()
	{
		if( serial != null )
		{
			serial.closePort();
			System.out.println( "Serial port " + serial.getSystemPortName() + " closed" );
			serial = null;
		}
		MainFrame.serialStatus.setText( "Bad" );
	}

	void closeSocket()
	{
		try {
			if( server != null )
				server.close();
			if( client != null )
				client.close();
		} catch (IOException e) {
			System.out.println( e );
		}
		if( server != null )
			System.out.println( "Stopped listening on 127.0.0.1:" + server.getLocalPort() );
		server = null;
		client = null;
		MainFrame.socketStatus.setText( "Bad" );
	}
}
