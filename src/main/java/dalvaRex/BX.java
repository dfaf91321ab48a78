/*
 * The plugin's main class, which ImageJ runs as Plugins > BX. run opens the live camera display,
 * the Drone Table and the peak list and microphone levels windows, starts the camera and the
 * TCP control server, and then redraws the display for each new camera frame until the camera
 * thread ends. stop ends it all. The parts read and call this class's fields and methods.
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
  int nArrayPoints = 0; //number of array points in use
  boolean noCamera = false; //no live camera
  String noCameraSubtitle = null; //subtitle shown without a live camera
  boolean sliderHeightSet; //slider flag
  double imageWidth, imageHeight; //display image width and height
  double fitScale; //scale that fits the display image in its window
  String droneFilename = "DroneTable.txt"; //drone table file name
  String droneFile; //drone table file path
  BX$Language language = new BX$Language(); //text shown for titles
  BX$PeakWindow peakListWindow; //peak list window
  BX$PeakWindow micWindow; //microphone levels window
  boolean showPeakList; //peak list shown
  int peakListX, peakListY, peakListWidth, peakListHeight; //peak list place and size
  boolean showMicLevels; //microphone levels shown
  int micLevelsX, micLevelsY, micLevelsWidth, micLevelsHeight; //microphone levels place and size
  boolean peakListClosed; //set when the peak list closes
  int listMode; //list mode, 3: drone list
  ImagePlus cropImage, fullImage, displayImage; //images to copy
  int cameraDevice = 0; //camera device
  int cameraWidth = 640, cameraHeight = 480; //camera frame width and height
  int displayWidth = 160, displayHeight = 120; //display width and height
  FrameGrabber grabber; //open camera
  Java2DFrameConverter converter; //frame to image
  int[] displayPixels; //display pixels, row-major
  volatile boolean newFrame; //a new frame is in displayPixels
  boolean imageAtStart; //set at start
  volatile boolean paused; //display takes no new frames
  int port; //control port
  boolean serverRunning; //server runs
  boolean logging; //logging is on
  BX$cameraManager cameraManager;
  BX$communicationManager communicationManager;
  BX$DroneTable droneTable;

  public void run(String arg) { //starts the plugin
    File prefsDir = new File(Prefs.getPrefsDir());
    prefsDir.mkdirs(); //so the drone table can be saved
    droneFile = new File(prefsDir, droneFilename).getPath();
    displayPixels = new int[displayWidth*displayHeight];
    displayImage = new ImagePlus("Camera",
        new ColorProcessor(displayWidth, displayHeight, displayPixels));
    imageWidth = displayImage.getWidth();
    imageHeight = displayImage.getHeight();
    converter = new Java2DFrameConverter();
    new BX$DisplayWindow(this, displayImage, new ImageCanvas(displayImage));
    droneTable = new BX$DroneTable(this);

    showPeakList = Prefs.get("optinav.showResults", true);
    peakListX = (int)Prefs.get("optinav.xPKw", NO_PLACE);
    peakListY = (int)Prefs.get("optinav.yPKw", NO_PLACE);
    peakListWidth = (int)Prefs.get("optinav.wPKw", 400);
    peakListHeight = (int)Prefs.get("optinav.hPKw", 300);
    showMicLevels = Prefs.get("optinav.showMicLevels", true);
    micLevelsX = (int)Prefs.get("optinav.xMLw", NO_PLACE);
    micLevelsY = (int)Prefs.get("optinav.yMLPWw", NO_PLACE);
    micLevelsWidth = (int)Prefs.get("optinav.wMLw", 400);
    micLevelsHeight = (int)Prefs.get("optinav.hMLw", 300);
    if (showPeakList) peakListWindow = showList(language.translate("Peak list"),
        peakListX, peakListY, peakListWidth, peakListHeight);
    if (showMicLevels) micWindow = showList(language.translate("Microphone OASPL"),
        micLevelsX, micLevelsY, micLevelsWidth, micLevelsHeight);

    port = (int)Prefs.get("optinav.port", 5000);
    communicationManager = new BX$communicationManager(this, Prefs.get("optinav.password", ""));
    communicationManager.start();

    cameraManager = new BX$cameraManager(this);
    cameraManager.start();
    while (cameraManager.isAlive()) { //redraw each new frame
      if (newFrame && !paused) {
        newFrame = false;
        synchronized (displayPixels) {
          displayImage.updateAndDraw();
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

  void logError(String text) { //reports an error in the log window
    IJ.log(text);
  }

  String token(String line, int n) { //token n at white space, null when missing
    String[] tokens = Tools.split(line);
    return n < tokens.length ? tokens[n] : null;
  }

  double getTokenDouble(String line, int n) { //token n as a number, NaN when missing
    String token = token(line, n);
    return token == null ? Double.NaN : Tools.parseDouble(token);
  }

  boolean getTokenBoolean(String line, int n) { //token n is true
    return "true".equalsIgnoreCase(token(line, n));
  }

  void stop() { //stops the plugin; harmless when called again
    if (cameraManager != null) cameraManager.off();
    if (communicationManager != null) communicationManager.stopCom();
    if (!EventQueue.isDispatchThread()) { //windows close on the event thread alone, so no two threads dispose one
      EventQueue.invokeLater(this::stop);
      return;
    }
    if (displayImage != null) displayImage.close();
    if (droneTable != null) droneTable.dispose();
    if (peakListWindow != null) peakListWindow.close();
    if (micWindow != null) micWindow.close();
  }

  void savePeakListState() { //peak list state handed over: write the preferences file
    Prefs.savePreferences();
  }

  void saveDroneListState() { //drone list state handed over
    Prefs.savePreferences();
  }

  void saveMicLevelsState() { //microphone levels state handed over
    Prefs.savePreferences();
  }

  void toggleLogging() { //turns logging on or off
    logging = !logging;
    IJ.log(logging ? "Logging on" : "Logging off");
  }

  void pause() { //pause: the display takes no new frames
    paused = true;
  }

  void resume() { //resume
    paused = false;
  }
}
