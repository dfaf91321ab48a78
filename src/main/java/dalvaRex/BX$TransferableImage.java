/*
 * Supplies one image to the AWT clipboard on demand, offering only imageFlavor. Pixels are read
 * from outer when getTransferData is called, not when the object is built, so the data reflects
 * the image at request time; kind picks the source.
 */
package dalvaRex;

import ij.ImagePlus;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

public class BX$TransferableImage implements Transferable
    {
  
    int kind; // 0: cropImage cropped, 1: fullImage, otherwise displayImage
    final BX outer;
    
  public BX$TransferableImage(BX obj, int type) { 
        super();
        outer = obj;
        kind = type;  }

  public DataFlavor[] getTransferDataFlavors () { //only image data is offered
   return new DataFlavor [] { DataFlavor.imageFlavor };
  }

  public boolean isDataFlavorSupported (DataFlavor flavor) {
     return DataFlavor.imageFlavor.equals (flavor);
   }

  public Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException {
    Image image=null;
      if ( isDataFlavorSupported (flavor)) {
        ImagePlus imp = null;
        ImageProcessor ip = null;
        if (kind <2) {
            if (kind == 0) imp = outer.cropImage;
            else if (kind == 1) imp = outer.fullImage;
            if (imp != null) {
                // Composite images are flattened through their rendered AWT image into a
                // ColorProcessor, and copying the ROI keeps the kind-0 crop below working on that
                // copy.
                if (imp.isComposite()) {
                  ip = new ColorProcessor(imp.getImage());
                  ip.setRoi(imp.getRoi());
                }
                else ip = imp.getProcessor();
                if (kind == 0) ip = ip.crop();
            }
        } else if (outer.displayImage != null) ip = outer.displayImage.getProcessor();
        // With no source image the method returns null rather than throwing.
        if ( ip!=null ) {
          int w=ip.getWidth();
          int h=ip.getHeight();
          // Drawing into TYPE_INT_RGB drops any transparency.
          image =new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
          Graphics g=image.getGraphics();
          g.drawImage(ip.createImage(),0,0,null);
          g.dispose();
        }
      } // doesn't support this flavour
      else throw new UnsupportedFlavorException( flavor );
   return image;
  } // method getTransferData

} // class TransferableImage
