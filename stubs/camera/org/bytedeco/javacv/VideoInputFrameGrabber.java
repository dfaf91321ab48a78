/*
 * Stands in for the camera device. javacv's grabber of this name drives a DirectShow camera on
 * Windows and cannot start here, so this one, ahead of javacv on the class path of the tests and
 * of the README's start command (never in the plugin jar), films a picture instead: the file
 * named by the system property camera.image, read again for every frame, so a changed file is a
 * changed scene.
 */
package org.bytedeco.javacv;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class VideoInputFrameGrabber extends FrameGrabber {
  File scene; //picture filmed
  Java2DFrameConverter converter = new Java2DFrameConverter();

  public static VideoInputFrameGrabber createDefault(int device) {
    return new VideoInputFrameGrabber();
  }

  static BufferedImage read(File file) { //null when not readable
    try {
      return ImageIO.read(file);
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public void start() throws Exception { //no picture is no camera
    String name = System.getProperty("camera.image");
    if (name == null || read(new File(name)) == null)
      throw new Exception("No camera: camera.image names no readable picture ("+name+")");
    scene = new File(name);
  }

  @Override
  public Frame grab() throws Exception { //waits one frame interval, then films the picture
    try {
      Thread.sleep((long)(1000/getFrameRate()));
    } catch (InterruptedException e) {
      throw new Exception("Interrupted", e);
    }
    BufferedImage picture = read(scene);
    if (picture == null) throw new Exception("Picture not readable: "+scene);
    BufferedImage frame = new BufferedImage(getImageWidth(), getImageHeight(), BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D g = frame.createGraphics();
    g.drawImage(picture, 0, 0, getImageWidth(), getImageHeight(), null);
    g.dispose();
    return converter.convert(frame);
  }

  @Override
  public void stop() {
  }

  @Override
  public void trigger() {
  }

  @Override
  public void release() {
  }
}
