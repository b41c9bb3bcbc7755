package panel;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.forwarding.ForwardingClient;
import com.sshtools.j2ssh.transport.TransportProtocolState;
import com.sshtools.common.hosts.DialogKnownHostsKeyVerification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ConnectToServer
{
	/**
	 * Shared by every instance and by ConnectTask.stop; that disconnect is what releases the wait
	 * at the end of the constructor.
	 */
	static SshClient ssh = new SshClient();
	static ForwardingClient forwarding;

   public ConnectToServer()
   {
	 try {
		String hostname = MainFrame.sshServer.getText();
		//  	Start Validation check
		ssh.connect(hostname, new DialogKnownHostsKeyVerification(SSHhost.frame));
		// End Validation check
        PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
        String username = MainFrame.userName.getText();
   		pwd.setUsername(username);
   		String password = String.copyValueOf(MainFrame.passwordField.getPassword());
   		pwd.setPassword(password);
  		int result = ssh.authenticate(pwd);

  		// Any other state, such as a rejected password, stops the task through onlyStop instead of
  		// retrying.
  		if(result == AuthenticationProtocolState.COMPLETE)
  		{
            forwarding = ssh.getForwardingClient();
        	int serverPort = 0;
        	int devPort = 0;
        	// A non-numeric port makes parseInt throw, which lands in the catch below.
        	serverPort = Integer.parseInt(MainFrame.sshServerPort.getText().trim());
           if( MainFrame.socket.isSelected() )
           {
            devPort = Integer.parseInt(MainFrame.devicePort.getText().trim());
            forwarding.addRemoteForwarding("Remote Forwarding", "0.0.0.0", 
    			serverPort , MainFrame.deviceIPaddress.getText(), devPort);
           }
           else
           {
               devPort = Integer.parseInt(MainFrame.localPort.getText().trim());
               forwarding.addRemoteForwarding("Remote Forwarding", "0.0.0.0",
       			serverPort , "127.0.0.1", devPort);
           }
           forwarding.startRemoteForwarding("Remote Forwarding");
       		MainFrame.connectionLabel.setText("Connected");
           System.out.println("Connected");
  		}
  		else
  		{
           ActionListener postAction = new OnlyStop_actionAdapter();
      	   postAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
  		}
  		// Wait for a condition
		ssh.getConnectionState().waitForState(TransportProtocolState.DISCONNECTED);
		}
	 catch(Exception e1) {
		 e1.printStackTrace();
         ActionListener postAction = new OnlyStop_actionAdapter();
      	 postAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
		 }
   }

}
