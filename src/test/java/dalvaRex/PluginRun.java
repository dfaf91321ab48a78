/*
 * Test helper: runs the plugin, BX.run, on its own thread with the camera stand-in filming a
 * picture that the test writes, and stops it by closing the display window, as a person would.
 */
package dalvaRex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ij.Prefs;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

class PluginRun {
  static final File PICTURE = new File("target/scene.png");
  final BX bx = new BX();
  final Thread thread = new Thread(() -> bx.run(""));
  int port; //control port

  //writes a 320 by 240 picture of four quadrants: top left, top right, bottom left, bottom right
  static void writePicture(int... rgb) throws Exception {
    BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 240; y++)
      for (int x = 0; x < 320; x++) image.setRGB(x, y, rgb[(x/160)+2*(y/120)]);
    File next = new File("target/scene-next.png");
    ImageIO.write(image, "png", next);
    assertTrue(next.renameTo(PICTURE)); //a whole picture for the camera at once
  }

  //starts the plugin with the picture as camera and waits for the first frame
  static PluginRun start() throws Exception {
    if (!PICTURE.exists()) writePicture(0xff0000, 0x00ff00, 0x0000ff, 0xffffff);
    System.setProperty("camera.image", PICTURE.getPath());
    PluginRun run = new PluginRun();
    run.thread.start();
    waitFor(() -> run.bx.displayPixels != null && run.bx.displayPixels[0] != 0, "first camera frame");
    return run;
  }

  PluginRun() throws Exception {
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    Prefs.set("optinav.port", port);
  }

  static void waitFor(BooleanSupplier condition, String what) throws Exception {
    long end = System.currentTimeMillis()+10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for "+what);
      Thread.sleep(20);
    }
  }

  static void close(Window window) throws Exception { //the window's close box
    EventQueue.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
  }

  void stop() throws Exception { //closes the display and waits for run to end
    close(bx.displayImage.getWindow());
    thread.join(10000);
    assertFalse("run ended", thread.isAlive());
  }
}
