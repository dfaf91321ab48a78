/*
 * Tests the TCP control server that BX.run starts: the password, Log and Stop, Pause and Resume,
 * an unknown word, and Exit before the password.
 */
package dalvaRex;

import static dalvaRex.PluginRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.ImageListener;
import ij.ImagePlus;
import ij.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

/**
 * Each test starts a fresh run; stop closes the socket before closing the display.
 */
public class RemoteControlTest {
  PluginRun run;
  Socket socket;
  BufferedReader in;
  PrintWriter out;

  void connect() throws Exception {
    // Set before start, because BX.run reads the password once, when it builds the server.
    Prefs.set("optinav.password", "open sesame");
    run = PluginRun.start();
    // The server starts on its own thread, so connecting is retried until the port accepts.
    waitFor(this::tryConnect, "server");
    // A read timeout makes a missing reply fail the test instead of hanging it.
    socket.setSoTimeout(10000);
    in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    out = new PrintWriter(socket.getOutputStream(), true);
    assertTrue(in.readLine().contains("password"));
  }

  boolean tryConnect() { //false until the server listens
    try {
      // run.port is the free port that PluginRun stored under optinav.port.
      socket = new Socket("127.0.0.1", run.port);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  String say(String line) throws Exception { //sends a line, returns the first reply line
    out.println(line);
    // Only the first reply line is returned; a second line is left for the test to read with
    // in.readLine.
    return in.readLine();
  }

  @After
  public void stop() throws Exception {
    socket.close();
    run.stop();
  }

  @Test
  public void takesCommandsAfterTheRightPassword() throws Exception {
    connect();
    // A wrong password gets another try on the same connection.
    assertTrue(say("open").contains("password incorrect"));
    assertTrue(say("open sesame").contains("command: Log, Stop, Pause, or Resume"));
    // The reply repeats the word as sent, but the command matches in any case: log is taken as Log
    // and reports that logging is already on.
    assertEquals("Recieved Log", say("Log"));
    assertEquals("Recieved log", say("log"));
    assertEquals("Already logging", in.readLine());
    assertTrue(run.bx.logging);
    // The second Stop is still received but reports that logging is already off.
    assertEquals("Recieved Stop", say("Stop"));
    assertEquals("Recieved Stop", say("Stop"));
    assertEquals("Not logging, so cannot stop logging", in.readLine());

    // Counts redraws of the display image; the test relies on each updateAndDraw in BX.run
    // reaching imageUpdated.
    AtomicInteger redraws = new AtomicInteger();
    ImageListener counter = new ImageListener() {
      public void imageOpened(ImagePlus image) { }
      public void imageClosed(ImagePlus image) { }
      public void imageUpdated(ImagePlus image) {
        if (image == run.bx.displayImage) redraws.incrementAndGet();
      }
    };
    ImagePlus.addImageListener(counter);
    try {
      waitFor(() -> redraws.get() > 0, "redraw");
      assertEquals("Recieved Pause", say("Pause"));
      // The first 200 ms let a redraw already under way finish; then 400 ms with no new redraw
      // shows the pause holds.
      Thread.sleep(200);
      int held = redraws.get();
      Thread.sleep(400);
      assertEquals("held display", held, redraws.get());
      assertEquals("Recieved Resume", say("Resume"));
      waitFor(() -> redraws.get() > held, "redraw after resume");
    } finally {
      // Removed in finally, so the listener does not outlive the test.
      ImagePlus.removeImageListener(counter);
    }
    // An unknown word gets its Recieved line first, read and dropped here, then the not-recognized
    // line.
    say("Jump");
    assertTrue(in.readLine().contains("command not recognized"));
  }

  @Test
  public void exitBeforeThePasswordEndsTheSession() throws Exception {
    connect();
    // Exit before the password ends the session: the server closes the connection, so readLine
    // meets end of stream and returns null.
    assertNull(say("Exit"));
    waitFor(() -> !run.bx.serverRunning, "server stopped");
  }
}
