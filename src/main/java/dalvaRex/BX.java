/*
 * The plugin's main class, which ImageJ runs as Plugins > BX. run opens the live camera display,
 * the Drone Table and the peak list and microphone levels windows, starts the camera and the
 * TCP control server, and then redraws the display for each new camera frame until the camera
 * thread ends. z stops it all. The parts read and call this class's fields and methods.
 */
package dalvaRex;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.gui.ImageCanvas;
import ij.plugin.PlugIn;
import ij.process.ColorProcessor;
import ij.util.Tools;

import java.awt.EventQueue;
import java.io.File;

import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

public class BX implements PlugIn {
  static final int NO_PLACE = Integer.MIN_VALUE; //no list window place stored
  int at_2 = 0; //number of array points in use
  boolean aW = false; //no live camera
  String l_9 = null; //subtitle shown without a live camera
  boolean z; //slider flag
  double F_3, G_3; //display image width and height
  double x_3; //scale that fits the display image in its window
  String droneFilename = "DroneTable.txt"; //drone table file name
  String droneFile; //drone table file path
  BX$Language a_66 = new BX$Language(); //text shown for titles
  BX$Settings b_5 = new BX$Settings(); //stores settings
  BX$PeakWindow a_59; //peak list window
  BX$PeakWindow micWindow; //microphone levels window
  boolean as; //peak list shown
  int bg_2, bh_2, bi, bj; //peak list x, y, width, height
  boolean aO; //microphone levels shown
  int bk, bl, bm, bn; //microphone levels x, y, width, height
  boolean bf; //set when the peak list closes
  int by; //list mode, 3: drone list
  ImagePlus e_5, f_5, a_45; //images to copy; a_45 is the display image
  int aG_2 = 0; //camera device
  int E_2 = 640, F_2 = 480; //camera frame width and height
  int C_2 = 160, D_2 = 120; //display width and height
  FrameGrabber a_43; //open camera
  Java2DFrameConverter a_8; //frame to image
  int[] a_21; //display pixels, row-major
  volatile boolean r; //a new frame is in a_21
  boolean N; //set at start
  volatile boolean paused; //display takes no new frames
  int aL_2; //control port
  boolean bc; //server runs
  boolean E; //logging is on
  BX$cameraManager cameraManager;
  BX$communicationManager communicationManager;
  BX$DroneTable droneTable;

  public void run(String arg) { //starts the plugin
    File prefsDir = new File(Prefs.getPrefsDir());
    prefsDir.mkdirs(); //so the drone table can be saved
    droneFile = new File(prefsDir, droneFilename).getPath();
    a_21 = new int[C_2*D_2];
    a_45 = new ImagePlus("Camera", new ColorProcessor(C_2, D_2, a_21));
    F_3 = a_45.getWidth();
    G_3 = a_45.getHeight();
    a_8 = new Java2DFrameConverter();
    new BX$DisplayWindow(this, a_45, new ImageCanvas(a_45));
    droneTable = new BX$DroneTable(this);

    as = Prefs.get("optinav.showResults", true);
    bg_2 = (int)Prefs.get("optinav.xPKw", NO_PLACE);
    bh_2 = (int)Prefs.get("optinav.yPKw", NO_PLACE);
    bi = (int)Prefs.get("optinav.wPKw", 400);
    bj = (int)Prefs.get("optinav.hPKw", 300);
    aO = Prefs.get("optinav.showMicLevels", true);
    bk = (int)Prefs.get("optinav.xMLw", NO_PLACE);
    bl = (int)Prefs.get("optinav.yMLPWw", NO_PLACE);
    bm = (int)Prefs.get("optinav.wMLw", 400);
    bn = (int)Prefs.get("optinav.hMLw", 300);
    if (as) a_59 = showList(a_66.a("Peak list"), bg_2, bh_2, bi, bj);
    if (aO) micWindow = showList(a_66.a("Microphone OASPL"), bk, bl, bm, bn);

    aL_2 = (int)Prefs.get("optinav.port", 5000);
    communicationManager = new BX$communicationManager(this, Prefs.get("optinav.password", ""));
    communicationManager.start();

    cameraManager = new BX$cameraManager(this);
    cameraManager.start();
    while (cameraManager.isAlive()) { //redraw each new frame
      if (r && !paused) {
        r = false;
        synchronized (a_21) {
          a_45.updateAndDraw();
        }
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        break;
      }
    }
  }

  //opens a list window at its stored place, or where it places itself when none is stored
  BX$PeakWindow showList(String title, int x, int y, int width, int height) {
    BX$PeakWindow window = new BX$PeakWindow(this, title, "", "", width, height);
    if (x != NO_PLACE && y != NO_PLACE) window.setLocation(x, y);
    window.setVisible(true);
    return window;
  }

  void a(String text) { //reports an error in the log window
    IJ.log(text);
  }

  String token(String line, int n) { //token n at white space, null when missing
    String[] tokens = Tools.split(line);
    return n < tokens.length ? tokens[n] : null;
  }

  double a_15(String line, int n) { //token n as a number, NaN when missing
    String token = token(line, n);
    return token == null ? Double.NaN : Tools.parseDouble(token);
  }

  boolean getTokenBoolean(String line, int n) { //token n is true
    return "true".equalsIgnoreCase(token(line, n));
  }

  void z() { //stops the plugin; harmless when called again
    if (cameraManager != null) cameraManager.on();
    if (communicationManager != null) communicationManager.stopCom();
    if (!EventQueue.isDispatchThread()) { //windows close on the event thread alone, so no two threads dispose one
      EventQueue.invokeLater(this::z);
      return;
    }
    if (a_45 != null) a_45.close();
    if (droneTable != null) droneTable.dispose();
    if (a_59 != null) a_59.close();
    if (micWindow != null) micWindow.close();
  }

  void g() { //peak list state handed over: write the preferences file
    Prefs.savePreferences();
  }

  void h() { //drone list state handed over
    g();
  }

  void j() { //microphone levels state handed over
    g();
  }

  void r() { //turns logging on or off
    E = !E;
    IJ.log(E ? "Logging on" : "Logging off");
  }

  void y() { //pause: the display takes no new frames
    paused = true;
  }

  void x() { //resume
    paused = false;
  }
}
