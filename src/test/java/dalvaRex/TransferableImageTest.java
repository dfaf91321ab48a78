/*
 * Tests that BX$TransferableImage copies the image its kind names, cropped to the ROI for kind 0.
 */
package dalvaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ij.ImagePlus;
import ij.process.ColorProcessor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class TransferableImageTest {

  /**
   * Kind 0 copies cropImage, kind 1 fullImage and kind 2 displayImage.
   */
  BufferedImage copy(BX bx, int kind) throws Exception {
    return (BufferedImage)new BX$TransferableImage(bx, kind).getTransferData(DataFlavor.imageFlavor);
  }

  @Test
  public void copiesTheImageOfItsKind() throws Exception {
    BX bx = new BX();
    // With no images set, every kind gives null instead of throwing.
    assertNull(copy(bx, 0));
    assertNull(copy(bx, 1));
    assertNull(copy(bx, 2));
    ColorProcessor cropped = new ColorProcessor(50, 40);
    // The pixel at (5,6) is the ROI's top left corner, so finding it at (0,0) of the copy shows
    // kind 0 is cut from the ROI and not from the image's corner.
    cropped.set(5, 6, 0xff0000);
    bx.cropImage = new ImagePlus("e", cropped);
    bx.cropImage.setRoi(5, 6, 10, 8);
    bx.fullImage = new ImagePlus("f", new ColorProcessor(25, 15));
    bx.displayImage = new ImagePlus("a", new ColorProcessor(30, 20));
    BufferedImage image = copy(bx, 0);
    assertEquals(10, image.getWidth());
    assertEquals(8, image.getHeight());
    assertEquals(0xff0000, image.getRGB(0, 0)&0xffffff);
    // Kinds 1 and 2 copy whole images, so the copies keep their images' sizes.
    assertEquals(25, copy(bx, 1).getWidth());
    assertEquals(15, copy(bx, 1).getHeight());
    assertEquals(30, copy(bx, 2).getWidth());
    assertEquals(20, copy(bx, 2).getHeight());
  }

  /**
   * Only the image flavor is supported; asking for string data throws UnsupportedFlavorException.
   */
  @Test(expected = UnsupportedFlavorException.class)
  public void refusesOtherFlavours() throws Exception {
    new BX$TransferableImage(new BX(), 2).getTransferData(DataFlavor.stringFlavor);
  }
}
