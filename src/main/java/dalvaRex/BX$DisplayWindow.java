/*
 * Image window that passes window closing to owner.stop() and shows owner.noCameraSubtitle or a
 * fixed text as its subtitle. On resize it stores in owner.fitScale the scale that fits the image
 * inside the window.
 */
package dalvaRex;

import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

//display window
public class BX$DisplayWindow extends ImageWindow implements ComponentListener, WindowListener {

  final BX owner; //instance of outer class

  BX$DisplayWindow(BX bx, ImagePlus imagePlus, ImageCanvas imageCanvas) {
    super(imagePlus, imageCanvas);
    owner = bx;
    addWindowListener(this);
    addComponentListener(this);
  }

  @Override
  public String createSubtitle() { //sets display text
    String text;
    if (owner.noCamera) text = owner.noCameraSubtitle;
    else text= "ACAM 100";
    return text;
  }

  @Override
  public void setSliderHeight(int start) { //set slider height flag
    // The start argument is ignored; only the owner flag is set.
    owner.sliderHeightSet = true;
  }

  @Override
  public void windowActivated(WindowEvent e) {
  }

  @Override
  public void windowClosed(WindowEvent e) {
    // Both windowClosed and windowClosing call owner.stop(), so it can run twice for one close.
    owner.stop();
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.stop();
  }

  @Override
  public void windowDeactivated(WindowEvent e) {
  }

  @Override
  public void windowDeiconified(WindowEvent e) {
  }

  @Override
  public void windowIconified(WindowEvent e) {
  }

  @Override
  public void windowOpened(WindowEvent e) {
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }

  @Override
  public void componentMoved(ComponentEvent e) {
  }

  @Override
  public void componentResized(ComponentEvent e) { //resize event handler
    double xScale, yScale;
    ImageCanvas canvas = getCanvas();
    canvas.setScaleToFit(true);
    Dimension screen = getSize();
    // Taking the smaller ratio keeps the whole image visible. For example, an 800 by 600 window
    // with imageWidth and imageHeight of 400 gives 2 and 1.5, so fitScale becomes 1.5.
    xScale = screen.width/owner.imageWidth;
    yScale = screen.height/owner.imageHeight;
    if (yScale < xScale) owner.fitScale = yScale;
    else owner.fitScale = xScale;
    repaint();
  }

  @Override
  public void componentShown(ComponentEvent e) {
  }

}
