package panel;

// Connect to ssh server
class ConnectTask {
	ConnectToServer ct;
	  /**
	   * Each task's own: stop() ends this task's loop, and a new task leaves it ended.
	   */
	  volatile boolean done = false;
	  public ConnectTask() {
		    SwingWorker worker = new SwingWorker() {
		      public Object construct() {
		    	done = false;
		        return new ActualTask();
		      }
		    };
		    worker.start();
		  }
	  public void stop() {
          ConnectToServer.ssh.disconnect();
		  done = true;
	  }
	  public boolean isDone() {
		  return done;
	  }
	  
	  class ActualTask {
		    ActualTask() {
		      // Keep (re)connecting until stopped
		      while (true) {
		        try {
		          // Every 100 ms a new connection attempt starts, until stop() sets done.
		          Thread.sleep(100);
		          if( done == false )
		        	  ct = new ConnectToServer();
		        } catch (InterruptedException e) {
		          System.out.println(  "ActualTask interrupted" );
		        }
		        if (done)
		          break;
		      }

		    }
		  }
}
