/*
 * Builds, for a polygon region and a set of array points, a matrix TIArrayTH that maps values on a
 * regular grid of mask points to the array points, along with the grid operator Z. The constructor
 * takes the polygon's bounding box and allocates every grid-sized array and matrix once. setup(k0)
 * then fills them for one wavenumber and keeps the result until it is called with a different k0.
 * The grid is split into points inside and outside the polygon. The inside and outside
 * projections, the Fourier matrices and the propagator are then combined with Jampack products and
 * inverses.
 */
package dalvaRex;

import Jampack.Inv;
import Jampack.JampackException;
import Jampack.Minus;
import Jampack.Plus;
import Jampack.Times;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import ij.process.FloatPolygon;

//diffraction from scatterers
public class BX$Diffraction {
  int nRows;      //number of rows in points array
  double[][] points;
  int nVerts;
  public int nXmask, nYmask, nMask;
  float[] polyX=null, polyY=null;
  public double[] xMask=null, yMask=null, hanningMask=null;
  /**
   * These are nMask by nMask matrices, except the propagator, which is nRows by nMask; all are
   * allocated once and overwritten by each setup.
   */
  Zmat maskIn=null, maskOut=null, fourierFwd=null, fourierInv=null, propagator=null;
  double[] kx=null, ky=null;
  Zdiagmat zDiag=null;
  double currentK0; //wavenumber of current setup
  public Zmat TIArrayTH=null, TH=null, Z=null;
  /**
   * Only the first entries found by the latest setup are meaningful; later entries keep older
   * values.
   */
  int[] insideIdx=null, outsideIdx=null;
  Zmat filter=null;
  float xRange, yRange, xCenter, yCenter;
  final BX owner; //instance of outer class

  public BX$Diffraction(BX bx, double[][] _points, float[] _polyX, float[] _polyY, int _nXmask, int _nYmask) {
    owner = bx;
    points = _points;
    polyX = _polyX;
    polyY = _polyY;
    nXmask = _nXmask;
    nYmask = _nYmask;
    nMask = nXmask*nYmask;
    nVerts = polyX.length;
    nRows = points.length;

    //get maximum and minimum coordinates
    float xmin = polyX[0];
    float xmax = polyX[0];
    float ymin = polyY[0];
    float ymax = polyY[0];
    for (int k = 1; k < nVerts; k++) {
      if (polyX[k] < xmin) xmin = polyX[k];
      if (polyX[k] > xmax) xmax = polyX[k];
      if (polyY[k] < ymin) ymin = polyY[k];
      if (polyY[k] > ymax) ymax = polyY[k];
    }
    xCenter = (xmax+xmin)/2;
    yCenter = (ymax+ymin)/2; 
    xRange = (xmax-xmin);
    yRange = (ymax-ymin);
    insideIdx = new int[nMask];
    outsideIdx = new int[nMask];
    xMask = new double[nMask];
    yMask = new double[nMask];
    hanningMask = new double[nMask];
    kx = new double[nMask];
    ky = new double[nMask];
    try {
      maskIn = new Zmat(nMask, nMask);
      maskOut = new Zmat(nMask, nMask);
      propagator = new Zmat(nRows, nMask);
      fourierFwd = new Zmat(nMask, nMask);
      fourierInv = new Zmat(nMask, nMask);
    }
    catch (JampackException jpe) { bx.logError("Error creating diffraction."); }
  }
  
  /**
   * Does nothing when k0 equals the cached currentK0, which starts at 0, so a first call with
   * k0 = 0 builds nothing. currentK0 is stored before the build, so if a Jampack step fails, a
   * repeated call with the same k0 returns at once.
   */
  public void setup(double k0) { //set up propagator for diffraction
    if (k0 != currentK0) {
      int i, j, i0, i1, i2, j1, nEig, nProp;
      float xSize, ySize;
      double dx, dy, ds, wx, wy, dkx, dky, kAbs2;
      Zmat diag = null;
      currentK0 = k0;
      double k0Sq = k0*k0;
      nEig = 0;
      nProp = 0;
      xSize = 4*xRange; //set size of light scatterer array
      ySize = 4*yRange;
      if (k0 > 0) { 
        // For k0 > 0 the side is 2.2 wavelengths, capped at four times each polygon range. For
        // example, k0 = 2π gives 2.2, and an xRange of 0.5 caps the x side at 2.0. ySize copies
        // xSize before its own cap.
        xSize = (float)(2.2*((2.0*Math.PI)/k0)); //mask size determined by source bandpass
        ySize = xSize;
        if (xSize > 4*xRange) xSize = 4*xRange;
        if (ySize > 4*yRange) ySize = 4*yRange;
      }
      // With spacing size/n, the grid starts at center − size/2 and its last point is center +
      // size/2 − dx.
      dx = xSize/nXmask; //mask point spacing
      dy = ySize/nYmask;
      
      i = 0;
      for (i1 = 0; i1 < nYmask; i1++) { //set up mask coordinates and hanning window 
        for (i0 = 0; i0 < nXmask; i0++) {
          xMask[i] = xCenter-xSize/2 + i0*dx; 
          yMask[i] = yCenter-ySize/2 + i1*dy;
          // Each window factor is 0 at the first and last grid index and near 1 in the middle.
          // nXmask and nYmask must exceed 1, since a single point gives 0/0.
          wx = 0.5-0.5*Math.cos((2.0*Math.PI)*i0/(nXmask-1));
          wy = 0.5-0.5*Math.cos((2.0*Math.PI)*i1/(nYmask-1));
          hanningMask[i] = wx*wy;
          i++;
        }
      }
     
      i1 = 0;
      i2 = 0;
      // Inside indices fill insideIdx from the front and the rest fill outsideIdx, so i1 + i2 =
      // nMask after the loop.
      FloatPolygon poly = new FloatPolygon(polyX, polyY); //select mask points contained in polygon
      for (i = 0; i < nMask; i++) {
        if (poly.contains((float)xMask[i], (float)yMask[i])) insideIdx[i1++] = i;
        else outsideIdx[i2++] = i;
      }
      
      // Clearing is needed because the matrices keep entries from the previous setup.
      for (i = 0; i < nMask; i++) { //construct projection operators to mask points
        for (j = 0; j < nMask; j++) {
          maskIn.re[j][i] = 0.0;
          maskOut.re[j][i] = 0.0;
        }
      }
      // Rows 0..i1−1 of maskIn pick the inside points and rows i1..nMask−1 of maskOut pick the
      // outside ones, so maskIn + maskOut is a permutation matrix.
      for (i = 0; i < i1; i++) maskIn.re[i][insideIdx[i]] = 1.0;
      for (i = 0; i < i2; i++) maskOut.re[i+i1][outsideIdx[i]] = 1.0;
      
      dkx = (2.0*Math.PI)/xSize; //construct array of wavenumbers
      dky = (2.0*Math.PI)/ySize;
      for (i1 = 0; i1 < nYmask; i1++) {
        for (i0 = 0; i0 < nXmask; i0++) {
          i = i0+nXmask*i1; //column index
          // Integer division centres the range: for nXmask = 8, i0 − 4 runs from −4 to 3 steps of
          // dkx.
          kx[i] = dkx*(i0-(nXmask/2));
          ky[i] = dky*(i1-(nYmask/2));
        }
      }
      
      for (i1 = 0; i1 < nYmask; i1++) { //construct forward and inverse Fourier transforms
        for (i0 = 0; i0 < nXmask; i0++) {
          i = i0 + i1*nXmask; //column index
          for (j1 = 0; j1 < nYmask; j1++) {
            for (i2 = 0; i2 < nXmask; i2++) {
              j = i2 + j1*nXmask; //row index
              // dx and dy are reused here as phase and cosine, so the grid spacing is lost after
              // this point. fourierInv is the conjugate transpose of fourierFwd without the
              // 1/nMask factor.
              dx = kx[i]*xMask[j] + ky[i]*yMask[j];
              dy = Math.cos(dx);
              ds = Math.sin(dx);
              fourierFwd.re[i][j] = dy/nMask;
              fourierFwd.im[i][j] = ds/nMask;
              fourierInv.re[j][i] = dy;
              fourierInv.im[j][i] = -ds;
            }
          }
        }
      }
      
      for (i1 = 0; i1 < nYmask; i1++) { //construct propagator from array points to mask
        for (i0 = 0; i0 < nXmask; i0++) {
          i = i0 + i1*nXmask;  //column index
          // Only rows 0 to owner.nArrayPoints − 1 are filled from points, so owner.nArrayPoints
          // must not exceed nRows.
          for (j = 0; j < owner.nArrayPoints; j++) {
            dx = kx[i]*points[j][0]+ky[i]*points[j][1];
            dy = Math.cos(dx);
            ds = Math.sin(dx);
            propagator.re[j][i] = dy;
            propagator.im[j][i] = -ds;
          }
        }
      }      
      
      try {  //construct T(TH)_ij from mask coordinates             
        diag = new Zmat(nMask, nMask);
        for (i = 0; i < nMask; i++) {
          kAbs2 = kx[i]*kx[i]+ky[i]*ky[i];
          // Wavenumbers within k0 get an imaginary entry and the rest a negative real one. For
          // example, k0 = 1 with |k| = 0.6 gives 0.8i, and |k| = 1.25 gives −0.75. A grid
          // wavenumber with |k| exactly k0 gives a zero entry, which makes the later inverses
          // fail.
          if (kAbs2 <= k0Sq) {
            diag.re[i][i] = 0.0;
            diag.im[i][i] = Math.sqrt(k0Sq-kAbs2);
            nProp++;
          }
          else {
            diag.re[i][i] = -Math.sqrt(kAbs2-k0Sq);
            diag.im[i][i] = 0.0;
            nEig++;
          }
        }
        
        // Z forward-transforms the grid values, scales each wavenumber by diag and transforms
        // back.
        Z = Times.o(fourierInv, Times.o(diag, fourierFwd));
        
        // projected = maskIn·Z − maskOut·((maskIn+maskOut)·Z)⁻¹·maskOut·Z. Its inside rows keep
        // Z's rows and its outside rows come from the second term.
        Zmat projected = Minus.o(Times.o(maskIn, Z), Times.o(maskOut,
          Times.o(Times.o(Inv.o(Times.o(Plus.o(maskOut, maskIn), Z)), maskOut), Z)));
        // The result is filter = (projected − maskOut)⁻¹·(projected + maskOut), and TIArrayTH
        // comes out nRows by nMask.
        filter = Times.o(Inv.o(Minus.o(projected, maskOut)), Plus.o(projected, maskOut));
        TIArrayTH = Times.o(propagator, Times.o(fourierFwd, filter)); 
      }
      catch (JampackException jpe) { 
        // On failure only a message is shown, and TIArrayTH keeps its earlier value.
        owner.logError("Error setting up diffraction.");
      }
    }
  }  
}
