package panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Stops the connection attempt on the main frame
class OnlyStop_actionAdapter implements ActionListener {
	public void actionPerformed(ActionEvent e) 
		{ 
		    // Static frame reference lets ConnectToServer trigger the stop without holding the
		    // frame.
		    SSHhost.frame.onlyStop();
    } 	
}
