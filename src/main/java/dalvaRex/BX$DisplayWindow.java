/*
 * Image window that passes window closing to owner.z() and shows owner.l_9 or a fixed text as its
 * subtitle. On resize it stores in owner.x_3 the scale that fits the image inside the window.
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
    if (owner.aW) text = owner.l_9;
    else text= "ACAM 100";
    return text;
  }

  @Override
  public void setSliderHeight(int start) { //set slider height flag
    // The start argument is ignored; only the owner flag is set.
    owner.z = true;
  }

  @Override
  public void windowActivated(WindowEvent e) {
  }

  @Override
  public void windowClosed(WindowEvent e) {
    // Both windowClosed and windowClosing call owner.z(), so it can run twice for one close.
    owner.z();
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.z();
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
    // with F_3 and G_3 of 400 gives 2 and 1.5, so x_3 becomes 1.5.
    xScale = screen.width/owner.F_3;
    yScale = screen.height/owner.G_3;
    if (yScale < xScale) owner.x_3 = yScale;
    else owner.x_3 = xScale;
    repaint();
  }

  @Override
  public void componentShown(ComponentEvent e) {
  }

}
