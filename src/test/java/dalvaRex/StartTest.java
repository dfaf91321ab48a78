/*
 * Tests the start: BX.run shows the camera picture scaled into the display, fits it to a resized
 * window, and stops when the display closes or when there is no camera.
 */
package dalvaRex;

import static dalvaRex.PluginRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.gui.ImageWindow;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StartTest {

  /**
   * The display is 160 wide, so index 160*y+x samples (20,20), (140,20), (20,100), (140,100) and
   * the last pixel; holding the lock that BX.run takes around updateAndDraw keeps the samples from
   * one frame.
   */
  int[] samples(BX bx) { //one pixel in each quadrant, and the last, of one whole frame
    synchronized (bx.displayPixels) {
      int[] at = {20+160*20, 140+160*20, 20+160*100, 140+160*100, 160*120-1}, rgb = new int[5];
      // The mask drops the alpha byte, leaving the RGB value.
      for (int i = 0; i < 5; i++) rgb[i] = bx.displayPixels[at[i]]&0xffffff;
      return rgb;
    }
  }

  @Test
  public void showsTheCameraPictureAndStopsWhenTheDisplayCloses() throws Exception {
    PluginRun.writePicture(0xff0000, 0x00ff00, 0x0000ff, 0xffffff);
    PluginRun run = PluginRun.start();
    BX bx = run.bx;
    // Waits for the first quadrant to show red before comparing all samples.
    waitFor(() -> samples(bx)[0] == 0xff0000, "the picture");
    // The last pixel lies in the bottom right quadrant, so it matches that quadrant.
    assertArrayEquals(new int[]{0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0xffffff}, samples(bx));
    // The picture file is read again for each frame, so rewriting it changes what the display
    // shows.
    PluginRun.writePicture(0x00ff00, 0xff0000, 0xffffff, 0x0000ff); //a changed scene
    waitFor(() -> samples(bx)[0] == 0x00ff00, "the changed picture");
    assertArrayEquals(new int[]{0x00ff00, 0xff0000, 0xffffff, 0x0000ff, 0x0000ff}, samples(bx));

    ImageWindow window = bx.displayImage.getWindow();
    EventQueue.invokeAndWait(() -> window.setSize(700, 300));
    // The fit scale is the smaller of the two ratios; for 700 by 300 the height ratio, about 2.5,
    // is below the width ratio, about 4.4, which the next line checks.
    waitFor(() -> bx.fitScale == Math.min(window.getWidth()/160.0, window.getHeight()/120.0), "fit scale");
    assertTrue(bx.fitScale < window.getWidth()/160.0);
    bx.noCameraSubtitle = "no live camera";
    bx.noCamera = true;
    assertEquals("no live camera", window.createSubtitle());
    bx.noCamera = false;

    run.stop();
    assertFalse(bx.cameraManager.isAlive());
    assertFalse(window.isDisplayable());
    assertNull(bx.displayImage.getWindow());
    assertFalse(bx.droneTable.isDisplayable());
  }

  @Test
  public void reportsAMissingCameraAndStops() throws Exception {
    // With no camera.image, starting the camera fails and run logs the error and ends.
    System.clearProperty("camera.image");
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    // Built directly instead of with start, which sets the property again and waits for a frame
    // that never comes.
    PluginRun run = new PluginRun();
    try {
      run.thread.start();
      run.thread.join(10000);
    } finally {
      System.setOut(out);
    }
    assertFalse("run ended", run.thread.isAlive());
    EventQueue.invokeAndWait(() -> { }); //the windows close on the event thread
    // The message reaches the captured standard output, which shows where IJ.log wrote it here.
    assertTrue(log.toString(), log.toString().contains("Camera exception"));
    assertNull(run.bx.displayImage.getWindow());
    assertFalse(run.bx.droneTable.isDisplayable());
  }
}
