/*
 * Runs a capture loop on its own thread. Unless outer.aW is set, it first opens device outer.aG_2
 * at E_2 by F_2 pixels as outer.a_43. It then repeatedly grabs a frame, converts it with outer.a_8
 * and downsamples it into outer.a_21. Calling on() clears the flag, which ends the loop after the
 * current frame.
 */
package dalvaRex;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.javacv.VideoInputFrameGrabber;

public class BX$cameraManager extends Thread {
    /**
     * volatile, so that on() called from another thread is seen by the loop at its next check.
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
     final void on(){on = false;}
    
     //runs in this thread, waiting for on to terminate
     public void run() {
         // interval in nanoseconds corresponding to the rate
        long st = (long)(1E9/rate);
        long imageTimeBase=0;
        OpenCVFrameConverter.ToIplImage cv = null;
        // One buffer of E_2*F_2 ints is reused for every frame.
        int[] pixels = new int[outer.E_2*outer.F_2];
    	if (!outer.aW) {
        //initialize frame grabber
	    try {
	    	outer.a_43 = VideoInputFrameGrabber.createDefault(outer.aG_2);
	    	outer.a_43.setFrameRate(rate);
	    	outer.a_43.setImageWidth(outer.E_2);
	    	outer.a_43.setImageHeight(outer.F_2);
	        outer.a_43.start();
	        
	        //print camera properties
	        System.out.println("framerate = "+outer.a_43.getFrameRate());
	        System.out.println("getVideoBitrate() = "+outer.a_43.getVideoBitrate());
	       	System.out.println("is trigger mode = "+outer.a_43.isTriggerMode());
	        System.out.println("timeout = "+outer.a_43.getTimeout());
	        
		} catch(Exception e) {
			// A start failure is reported through outer.a and followed by outer.z(); the loop
			// below still runs if outer.a_43 was assigned.
			outer.a("Camera exception "+e);
	    	outer.z();
		} 	
        }
        if (im!=null) outer.N=true;
        //Repeats grab from the frame grabber, and process the images in a loop
        while (on && outer.a_43!=null){
            long stNow;
            try {
                 Frame cvImage=outer.a_43.grab();
        	     stNow=System.nanoTime();
        	     im = outer.a_8.convert(cvImage);
            }	
            catch(Exception e) {
        	    System.out.println("Grabber exception "+e);
        	    // A failed grab or conversion leaves im null, and that frame is skipped.
        	    stNow=System.nanoTime(); im=null;
            } 
            if (im != null) {
        	    outer.r=true; //valid image obtained     
        	    PixelGrabber pg =
        	    new PixelGrabber(im, 0, 0, outer.E_2, outer.F_2, pixels, 0,outer.E_2);
        	    try {pg.grabPixels();} catch (InterruptedException e) {}
        	    // The whole downsample runs under the lock on outer.a_21, so code that locks the
        	    // same array never sees a half-written frame.
        	    synchronized(outer.a_21) {
        		    // subsample the camera frame into the tracking array
        		    for (int i=0; i<outer.D_2; i++) {
        			   // Nearest-neighbour sampling by integer division: with F_2=480 and D_2=120,
        			   // row i=1 reads camera row 4. Columns are picked the same way from E_2 and
        			   // C_2.
        			   int ii=(outer.F_2*i)/(outer.D_2);
        			    for (int j=0; j<outer.C_2; j++){
        				    int jj=(outer.E_2*j)/(outer.C_2);
        				    // outer.a_21 is row-major, with row length C_2.
        				    outer.a_21[j+outer.C_2*i]=pixels[jj+outer.E_2*ii];
				        }
		            }		
    		    }
        	}
		    long tm=imageTimeBase+st -( System.nanoTime()-stNow);
		    int nS=(int)((tm-1000000*(tm/1000000))); //nano seconds
        } //ends while (on && ...)
      } //ends public void run
    }
