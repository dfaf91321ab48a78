/*
 * Runs a capture loop on its own thread. Unless outer.noCamera is set, it first opens device
 * outer.cameraDevice at cameraWidth by cameraHeight pixels as outer.grabber. It then repeatedly
 * grabs a frame, converts it with outer.converter and downsamples it into outer.displayPixels.
 * Calling off() clears the flag, which ends the loop after the current frame.
 */
package dalvaRex;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.VideoInputFrameGrabber;

public class BX$cameraManager extends Thread {
    /**
     * volatile, so that off() called from another thread is seen by the loop at its next check.
     */
    volatile boolean on = true;

    double rate;
    BufferedImage im;
	final BX outer;

    //Sets the frame rate and clears the image
    public BX$cameraManager( BX obj) {
    	outer = obj;
             rate=30.00;
        im=null;
    }
    //terminates the loop
     final void off(){on = false;}
    
     //runs in this thread, waiting for on to terminate
     public void run() {
         // interval in nanoseconds corresponding to the rate
        long frameInterval = (long)(1E9/rate);
        long imageTimeBase=0;
        // One buffer of cameraWidth*cameraHeight ints is reused for every frame.
        int[] pixels = new int[outer.cameraWidth*outer.cameraHeight];
    	if (!outer.noCamera) {
        //initialize frame grabber
	    try {
	    	outer.grabber = VideoInputFrameGrabber.createDefault(outer.cameraDevice);
	    	outer.grabber.setFrameRate(rate);
	    	outer.grabber.setImageWidth(outer.cameraWidth);
	    	outer.grabber.setImageHeight(outer.cameraHeight);
	        outer.grabber.start();
	        
	        //print camera properties
	        System.out.println("framerate = "+outer.grabber.getFrameRate());
	        System.out.println("getVideoBitrate() = "+outer.grabber.getVideoBitrate());
	       	System.out.println("is trigger mode = "+outer.grabber.isTriggerMode());
	        System.out.println("timeout = "+outer.grabber.getTimeout());
	        
		} catch(Exception e) {
			// A start failure is reported through outer.logError and followed by outer.stop(); the
			// loop below still runs if outer.grabber was assigned.
			outer.logError("Camera exception "+e);
	    	outer.stop();
		} 	
        }
        if (im!=null) outer.imageAtStart=true;
        //Repeats grab from the frame grabber, and process the images in a loop
        while (on && outer.grabber!=null){
            long stNow;
            try {
                 Frame cvImage=outer.grabber.grab();
        	     stNow=System.nanoTime();
        	     im = outer.converter.convert(cvImage);
            }	
            catch(Exception e) {
        	    System.out.println("Grabber exception "+e);
        	    // A failed grab or conversion leaves im null, and that frame is skipped.
        	    stNow=System.nanoTime(); im=null;
            } 
            if (im != null) {
        	    outer.newFrame=true; //valid image obtained     
        	    PixelGrabber pg =
        	    new PixelGrabber(im, 0, 0, outer.cameraWidth, outer.cameraHeight, pixels, 0,outer.cameraWidth);
        	    try {pg.grabPixels();} catch (InterruptedException e) {}
        	    // The whole downsample runs under the lock on outer.displayPixels, so code that locks
        	    // the same array never sees a half-written frame.
        	    synchronized(outer.displayPixels) {
        		    // subsample the camera frame into the tracking array
        		    for (int i=0; i<outer.displayHeight; i++) {
        			   // Nearest-neighbour sampling by integer division: with cameraHeight=480 and
        			   // displayHeight=120, row i=1 reads camera row 4. Columns are picked the same
        			   // way from cameraWidth and displayWidth.
        			   int ii=(outer.cameraHeight*i)/(outer.displayHeight);
        			    for (int j=0; j<outer.displayWidth; j++){
        				    int jj=(outer.cameraWidth*j)/(outer.displayWidth);
        				    // outer.displayPixels is row-major, with row length displayWidth.
        				    outer.displayPixels[j+outer.displayWidth*i]=pixels[jj+outer.cameraWidth*ii];
				        }
		            }		
    		    }
        	}
		    long tm=imageTimeBase+frameInterval -( System.nanoTime()-stNow);
		    int nS=(int)((tm-1000000*(tm/1000000))); //nano seconds
        } //ends while (on && ...)
      } //ends public void run
    }
