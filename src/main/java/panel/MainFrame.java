/*
 * Builds the main window where the user sets up and starts an SSH remote-forward connection,
 * keeping its input fields static so ConnectToServer can read them directly. Start-up loads saved
 * settings from ecoHost.ini in a folder under APPDATA, lays out the fields, routes System.out and
 * System.err into the console area, and registers a shutdown hook that writes most settings back.
 * deviceComSelect picks RS232 (0) or LAN (1) mode, which decides the panes shown, whether the
 * serial server runs, and the forward target. The Connect button toggles connectionState, creating
 * or stopping a ConnectTask, and onlyStop resets the same state after a failed attempt.
 */
package panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import serialserver.SerialServer;

public class MainFrame extends JFrame
{
	JPanel contentPane;
	JPanel fieldPane = new JPanel(), buttonPane = new JPanel();
	static JPanel txtPane = new JPanel();
	JPanel rs232portPane = new JPanel(), localPortPane = new JPanel(), deviceIPaddressPane = new JPanel(), devicePortPane = new JPanel();
	/**
	 * The public static fields are read by ConnectToServer on its worker thread.
	 */
	public static JTextField sshServer = new JTextField("0.0.0.0");
	JLabel sshServerLabel = new JLabel(), sshServerPortLabel = new JLabel();
	public static JTextField sshServerPort = new JTextField();
	JLabel deviceIPaddressLabel = new JLabel();
	public static IPfield deviceIPaddress = new IPfield("0.0.0.0");
	JLabel devicePortLabel = new JLabel();
	public static JTextField devicePort = new JTextField();
	JLabel rs232ComPortLabel = new JLabel();
	public static JComboBox rs232port = new JComboBox(), baud = new JComboBox();
	JLabel localPortLabel = new JLabel();
	public static JTextField localPort = new JTextField();
	public static JTextArea txtConsole = new JTextArea();
	public static JRadioButton rs232 = new JRadioButton("RS232");
	public static JRadioButton socket = new JRadioButton("LAN");
	public static JLabel socketStatus = new JLabel("Bad");
	public static JLabel serialStatus = new JLabel("Bad");
	JCheckBox debug = new JCheckBox("Debug");
	ButtonGroup group = new ButtonGroup();
	JLabel userNameLabel = new JLabel("User name: ");
	public static JTextField userName = new JTextField();
	JLabel passwordLabel = new JLabel("Password: ");
	public static JPasswordField passwordField = new JPasswordField();
	public static JLabel connectionLabel = new JLabel();
	SerialServer serialServer = new SerialServer();
	/**
	 * Replaced on every Connect, so stop and onlyStop act on the most recent task.
	 */
	static ConnectTask ct;
	/**
	 * Stays "." (the working directory) when APPDATA is unset; otherwise it becomes the subfolder
	 * path built in jbInit.
	 */
	static String appData = ".";
	/**
	 * 0 means idle and 1 means a task was started; the action button branches on it.
	 */
	int connectionState = 0;
	/**
	 * 0 selects RS232 and any other value LAN; loaded from the saved DeviceCtrl key and set by the
	 * radio listeners.
	 */
	public static int deviceComSelect = 0;
	JButton actionButton = new JButton(), closeButton = new JButton("Close");
	JLabel emptyLabel = new JLabel( "  " );

	public MainFrame()
	{
		try {
			setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
			jbInit();
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		contentPane = (JPanel) getContentPane();
		contentPane.setLayout( new BorderLayout() );
		this.setTitle( "ExampleCorp Remote Device Access - ver. 1.0" );
		this.setIconImage( Logo.getLogo().getImage() );

		// Built-in defaults are set first and replaced below by any key found in the saved file.
		sshServer.setText("ssh.examplecorp.example");
		sshServerLabel.setText( "Server address: " );
		sshServerPortLabel.setText( "Remote server port: " );
		sshServerPort.setText("9111");
		deviceIPaddressLabel.setText( "Device IP address: " );
		deviceIPaddress.setText("0.0.0.0");
		devicePortLabel.setText( "Device port: ");
		devicePort.setText( "9001" );
		rs232ComPortLabel.setText( "RS232  Port: " );
        localPortLabel.setText( "Localhost Port: " );
        localPort.setText( "9001" );

		// Only APPDATA is used; the loop finds it, prints it and breaks.
		Map<String, String> env = System.getenv();
		for (String envName : env.keySet())
		{
			if( !envName.equals("APPDATA") )
				continue;
			appData = env.get(envName);
			System.out.format("%s=%s%n", envName, env.get(envName));
			// Each subfolder level is appended only if it exists or mkdir succeeds, so appData
			// stops at the last level that worked. If the first mkdir fails, the second subfolder
			// is looked for directly under APPDATA.
			boolean exists = (new File(appData + File.separatorChar+"ECoCoMS")).exists();
			if( !exists )
			{
				boolean success = (new File(appData + File.separatorChar+"ECoCoMS")).mkdir();
				if( success )
					appData += File.separatorChar+"ECoCoMS";
			}
			else
				appData += File.separatorChar+"ECoCoMS";
			exists = (new File(appData + File.separatorChar+"EcoMux")).exists();
			if( !exists )
			{
				boolean success = (new File(appData + File.separatorChar+"EcoMux")).mkdir();
				if( success )
					appData += File.separatorChar+"EcoMux";
			}
			else
				appData += File.separatorChar+"EcoMux";
			break;
		}

		// A missing or unreadable file only prints the exception and keeps the defaults; a failure
		// partway keeps the keys applied before it.
		try {
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(appData + File.separatorChar+"ecoHost.ini")) {
				p.load(in);
			}
			String st = p.getProperty("SSHServer");
			if( st != null )
				sshServer.setText( st );
			st = p.getProperty("SSHServerPort");
			if( st != null )
				sshServerPort.setText( st );
			st = p.getProperty("DeviceIPaddress");
			if( st != null )
				deviceIPaddress.setText( st );
			st = p.getProperty("DevicePort");
			if( st != null )
				devicePort.setText( st );
			st = p.getProperty("LocalPort");
			if( st != null )
				localPort.setText( st );
			st = p.getProperty("UserName");
			if( st != null )
				userName.setText(st);
			st = p.getProperty("Password");
			if( st != null )
				passwordField.setText(st);
			st = p.getProperty("DeviceCtrl");
			// A non-numeric DeviceCtrl throws here, after all other keys were applied.
			if( st != null )
				deviceComSelect = Integer.parseInt(st.trim());
		} catch (Exception e) {
			System.out.println(e);
		}
		fieldPane.setLayout( new BoxLayout(fieldPane, BoxLayout.Y_AXIS) );
		JPanel sshServerPane = new JPanel();
		sshServerPane.setLayout( new BoxLayout(sshServerPane, BoxLayout.X_AXIS) );
		sshServerPane.add( sshServerLabel );
		sshServerPane.add( sshServer );
		fieldPane.add(sshServerPane);
		fieldPane.add(Box.createVerticalStrut(5));
		JPanel sshServerPortPane = new JPanel();
		sshServerPortPane.setLayout( new BoxLayout(sshServerPortPane, BoxLayout.X_AXIS) );
		sshServerPortPane.add( sshServerPortLabel );
		sshServerPortPane.add( sshServerPort );
		fieldPane.add(sshServerPortPane);
		fieldPane.add(Box.createVerticalStrut(10));
		JPanel userPane = new JPanel();
        userPane.setLayout( new BoxLayout(userPane, BoxLayout.X_AXIS) );
        userPane.add(userNameLabel);
        userPane.add(userName);
        fieldPane.add(userPane);
		fieldPane.add(Box.createVerticalStrut(5));
        JPanel passPane = new JPanel();
        passPane.setLayout( new BoxLayout(passPane, BoxLayout.X_AXIS) );
        passPane.add(passwordLabel);
        passPane.add(passwordField);
        fieldPane.add(passPane);
		fieldPane.add(Box.createVerticalStrut(10));
		deviceIPaddressPane.setLayout( new BoxLayout(deviceIPaddressPane, BoxLayout.X_AXIS) );
		deviceIPaddressPane.add(deviceIPaddressLabel);
		deviceIPaddressPane.add(deviceIPaddress);
		fieldPane.add(deviceIPaddressPane);
		fieldPane.add(Box.createVerticalStrut(5));
		devicePortPane.setLayout( new BoxLayout(devicePortPane, BoxLayout.X_AXIS) );
		devicePortPane.add(devicePortLabel);
		devicePortPane.add(devicePort);
		fieldPane.add(devicePortPane);
		localPortPane.setLayout( new BoxLayout(localPortPane, BoxLayout.X_AXIS) );
		localPortPane.add( localPortLabel );
		localPortPane.add( localPort );
		localPortPane.add( socketStatus );
		fieldPane.add(localPortPane);
		fieldPane.add(Box.createVerticalStrut(10));
		rs232portPane.setLayout( new BoxLayout(rs232portPane, BoxLayout.X_AXIS) );
		rs232portPane.add(rs232ComPortLabel);
		baud.addItem("300");
		baud.addItem("1200");
		baud.addItem("2400");
		baud.addItem("4800");
		baud.addItem("9600");
		baud.addItem("19200");
		baud.addItem("31250");
		baud.addItem("38400");
		baud.addItem("57600");
		baud.addItem("115200");
		rs232portPane.add( rs232port );
		rs232portPane.add( baud );
		rs232portPane.add( serialStatus );
		fieldPane.add(rs232portPane);
		fieldPane.add(Box.createVerticalStrut(5));
		// Default 9600 bps
		baud.setSelectedItem("9600");
		JPanel comPane = new JPanel();
		comPane.setLayout( new BoxLayout(comPane, BoxLayout.X_AXIS) );
        comPane.add(new JLabel("Connect to device via: "));
        comPane.add(rs232);
        comPane.add(socket);
        fieldPane.add(comPane);
		fieldPane.add(Box.createVerticalStrut(10));
        group.add(rs232);
        group.add(socket);
        // These fire only on user clicks; setSelected below does not trigger them, so the start-up
        // mode is applied by the block further down.
        rs232.addActionListener( new ReceiveCfg_rs232_actionAdapter() );
		socket.addActionListener( new ReceiveCfg_socket_actionAdapter() );

        contentPane.add(fieldPane, BorderLayout.NORTH );
		// Replaces the area held in the static field, so msg and the output stream below both use
		// this one.
		txtConsole = new JTextArea(10, 40);
		txtConsole.setEditable(false);
		txtConsole.setCursor(null);
		txtConsole.setFont( new Font(null, Font.PLAIN, 12) );
		txtPane.setLayout(new BorderLayout());
    	txtPane.add( new JScrollPane(txtConsole), BorderLayout.CENTER );

    	contentPane.add(txtPane, BorderLayout.CENTER );
        buttonPane.setLayout( new BoxLayout(buttonPane, BoxLayout.X_AXIS) );
		actionButton = new JButton( "Connect" );
	    connectionState = 0;
		actionButton.addActionListener( new ActionButton_actionAdapter() );
		buttonPane.add( debug );
		buttonPane.add( Box.createVerticalStrut(10) );
		buttonPane.add( actionButton );
		connectionLabel.setText( "Not connected" );
		buttonPane.add( emptyLabel );
		buttonPane.add( connectionLabel );
		buttonPane.add( Box.createVerticalStrut(10) );
		buttonPane.add( closeButton );
		closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	System.exit(0);
            }
		});
		debug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	txtPane.setVisible( debug.isSelected() );
            }
		});
        contentPane.add(buttonPane, BorderLayout.SOUTH );
		// From here on, output from every thread, including ConnectToServer's messages and stack
		// traces, goes into a TextAreaOutputStream built on txtConsole.
		PrintStream out = new PrintStream(new TextAreaOutputStream(txtConsole));
		System.setOut(out);
		System.setErr(out);
    	// Below Is serial device constructor replacer
		serialServer.start();
		// Added after the baud items and default selection, so filling the lists does not call
		// portsItemStateChanged.
		rs232port.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                serialServer.portsItemStateChanged();
            }
		});
		baud.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                serialServer.portsItemStateChanged();
            }
		});
		// Applies the loaded mode directly, matching what the two radio listeners do.
		if( deviceComSelect == 0 )
		{
			rs232.setSelected( true );
			// These panes must be displayed on connect
			rs232portPane.setVisible(true);
			localPortPane.setVisible(true);
			deviceIPaddressPane.setVisible(false);
			devicePortPane.setVisible(false);
		}
		else
		{
			socket.setSelected( true );
			// These panes must be hidden on connect
			rs232portPane.setVisible(false);
			localPortPane.setVisible(false);
			deviceIPaddressPane.setVisible(true);
			devicePortPane.setVisible(true);
			serialServer.stop();
		}

        connectionState = 0;
        // Save the settings on exit
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run () {
        try {
        	System.setOut(System.err);
  				Properties p = new Properties();
  			    // Password is not written here, so a saved Password key is only ever read.
  			    p.put("SSHServer", sshServer.getText() );
  			    p.put("SSHServerPort", sshServerPort.getText() );
   			    p.put("DeviceIPaddress", deviceIPaddress.getText() );
  			    p.put("DevicePort", devicePort.getText() );
  			    p.put("LocalPort", localPort.getText() );
  			    p.put("UserName", userName.getText() );
  			    p.put("DeviceCtrl", Integer.toString(deviceComSelect) );
  		        // Written to the same folder the settings were read from at start-up.
  		        FileOutputStream fileOut = new FileOutputStream( appData + File.separatorChar+"ecoHost.ini");
  			    p.store(fileOut, "");
  			    fileOut.close();
  		} catch (Exception e) {
  			System.out.println(e);
  		}
            }
        });
		return;
	}
	public static void msg(String s)
	{
		// Null is ignored; moving the caret to the end keeps the newest line in view.
		if(s!=null)
		{
			txtConsole.append(s+"\n");
			txtConsole.setCaretPosition(txtConsole.getDocument().getLength());
		}
	}
	/**
	 * Recurses into every Container, so nested panels and the IPfield's inner fields are toggled
	 * as well.
	 */
	public static void setEnDisabledAll(Component[] comp,boolean b)
	{
		for(int x=0;x<comp.length;x++)
		{
			comp[x].setEnabled(b);
			if(comp[x] instanceof Container)
				setEnDisabledAll(((Container)comp[x]).getComponents(),b);
		}
	}

	// Called by OnlyStop_actionAdapter when the connection fails
	void onlyStop()
	{
  		// Runs on the connection worker thread. ct.stop disconnects the shared SSH client and sets
  		// done, so ConnectTask's loop ends instead of reconnecting.
  		System.out.println("Connection fail");
      	ct.stop();
        connectionLabel.setText( "Connection fail" );
        connectionState = 0;
  	    actionButton.setText( "Connect" );
        setEnDisabledAll( fieldPane.getComponents(), true );
	}
	/**
	 * Use for action button.
	 */
	class ActionButton_actionAdapter implements ActionListener {
		public void actionPerformed(final ActionEvent e)
		{
			// Posted with invokeLater so the work runs on the event thread; both branches change
			// connectionState, the button text and the field states together.
			Runnable doWorkRunnable = new Runnable() {
				public void run()
				{
					 // Clear previous message, if there was any.
					txtConsole.replaceRange("", 0,
							txtConsole.getDocument().getLength());
					if( connectionState == 0 )
					{
			    		// In RS232 mode the serial server is told the local port before the task
			    		// starts connecting.
			    		if( deviceComSelect == 0 )
			    			 	serialServer.socketPortTextValueChanged();
						// The new task's worker starts a retry loop of its own.
						ct = new ConnectTask();
						// After this, the next click on the button, now labeled Disconnect, takes
						// the else branch.
						connectionState = 1;
						actionButton.setText( "Disconnect" );
				        setEnDisabledAll( fieldPane.getComponents(), false );
				        connectionLabel.setText( "Connecting" );
					}
					else
					{
						// Stops only the task held in ct, which is the one the last Connect
						// created.
						ct.stop();
				        connectionLabel.setText( "Not connected" );
						connectionState = 0;
						actionButton.setText( "Connect" );
				        setEnDisabledAll(fieldPane.getComponents(), true );
					}
				}
			};
			SwingUtilities.invokeLater(doWorkRunnable);
		}

	}

	class ReceiveCfg_rs232_actionAdapter implements ActionListener {
		// This gets called when RS232 or Socket mode selected.
		// We need to show or hide parts of dialog if neccesary.
    	public void actionPerformed(ActionEvent e)
    	{
			deviceComSelect = 0;	// Select COM port
			rs232portPane.setVisible(true);
			localPortPane.setVisible(true);
			deviceIPaddressPane.setVisible(false);
			devicePortPane.setVisible(false);
			// Starts the serial server again, since choosing LAN mode stops it.
			serialServer.start();
        }
    }

	class ReceiveCfg_socket_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e)
    	{
        	deviceComSelect = 1;	// Select socket port
			rs232portPane.setVisible(false);
			localPortPane.setVisible(false);
			deviceIPaddressPane.setVisible(true);
			devicePortPane.setVisible(true);
			// With deviceComSelect at 1, ConnectToServer forwards to the device address and port.
			serialServer.stop();
        }
	}
}
