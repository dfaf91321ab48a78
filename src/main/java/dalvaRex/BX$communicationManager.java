/*
 * Runs a one-client TCP control server on its own thread. It listens on port outer.port, accepts a
 * single connection and asks for the password. Once authenticated, it turns the lines Log, Stop,
 * Pause and Resume into calls on outer. outer.serverRunning is the shared run flag: run sets it,
 * the loop checks it before each line, and stopCom clears it and closes every stream and socket.
 */
package dalvaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

public class BX$communicationManager extends Thread {
    ServerSocket serverSocket =null; 
    Socket clientSocket = null;
    InputStream input = null;
    OutputStream output = null;
    Scanner scanner = null;
    public PrintWriter serverPrintOut = null;
    private String password="";
    boolean authenticated=false;
    int failedAttempts=0;
    final BX outer;

  	 public BX$communicationManager( final BX obj, String pass) {
  		outer=obj;
  		password=pass;
  	 }
    
   
    public void run()
    {
      outer.serverRunning=true;
      try
      {
        serverSocket = new ServerSocket(outer.port);
        // accept blocks until a client connects; the server socket is closed when that session
        // ends, so serving another client takes a new instance.
        clientSocket = serverSocket.accept();
        input = clientSocket.getInputStream();
        output = clientSocket.getOutputStream();
        scanner = new Scanner(input,"UTF-8");
        // Autoflush sends each reply as soon as println returns.
        serverPrintOut = new PrintWriter(new OutputStreamWriter(output, "UTF-8"),true);
        System.out.println("Started communication");
        serverPrintOut.println("BeamformX: enter communicaion password");
        while(outer.serverRunning && scanner.hasNextLine())
        {            
        	  String nextLineClient=scanner.nextLine().trim();
        	  // lines before authentication may hold the password, so they are not logged
        	  System.out.println("Communication: recieved " +(authenticated ? nextLineClient : "password attempt"));
        	  if(authenticated==false)
        	  {
        		  // Commands are case-insensitive, but the password match is exact. The counter is
        		  // checked before the password, so the first 21 attempts are compared and a 22nd
        		  // ends the session even if it holds the password.
        		  if(nextLineClient.equalsIgnoreCase("Exit")) 
        			  break;
        		  else if(failedAttempts++>20)
        			  break;
        		  else if(nextLineClient.equals(password))
        		  {
        			  authenticated=true;
        			  serverPrintOut.println("BeamformX command: Log, Stop, Pause, or Resume");
        		  }
        		  else
        		  {
        			  serverPrintOut.println("BeamformX commnuication password incorrect.  Try again, or Exit");
        		  }
        	  }else{
        		  serverPrintOut.println("Recieved " +nextLineClient);
        		  if(nextLineClient.equalsIgnoreCase("Log")) {
        			  // Log and Stop both call outer.toggleLogging() and differ only in which value of
        			  // outer.logging they accept, so each is refused when it would repeat the current
        			  // state.
        			  if(outer.logging==false)
        				  outer.toggleLogging();
        			  else
        				  serverPrintOut.println("Already logging");
        		  }else if(nextLineClient.equalsIgnoreCase("Stop")) {
        			  if(outer.logging==true)
        				  outer.toggleLogging();
        			  else
        				  serverPrintOut.println("Not logging, so cannot stop logging");
        		  }else if(nextLineClient.equalsIgnoreCase("Pause")) {
        				  outer.pause();
        		  }else if(nextLineClient.equalsIgnoreCase("Resume")) { 
        				   outer.resume();
       		  }else {
  		              serverPrintOut.println("BeamformX: command not recognized");
        		  }
        	  }
        }
      } catch(IOException e) {
      	System.out.println("Exception starting communication "+e);
      }
      // Reached after Exit, too many attempts, end of input, a cleared outer.serverRunning or an
      // IOException, so each of these releases the connection.
      stopCom();
    }
		public void stopCom() {
      outer.serverRunning=false;
      // Called from another thread, closing the sockets ends a blocked accept or read. Close
      // errors are swallowed, so a second call does no harm.
      try{
    	if(output!=null)	output.close();
    	if(input!=null)			input.close();
    	if(clientSocket!=null)			clientSocket.close();
    	if(serverSocket!=null)			serverSocket.close();
    	if(serverPrintOut!=null)			serverPrintOut.close();
      	if(scanner!=null)scanner.close();
      } catch(Exception e){}	
		}
}
