/*
 * Third-order recursive filter. Each apply(z) returns y = z + Σ(aCoef[i]·y[n−i] + bCoef[i]·x[n−i])
 * for i = 1..3, keeping past inputs and outputs in four-slot ring buffers. The constructor's
 * filter argument picks one of two coefficient sets.
 */
package dalvaRex;

//high-pass filter
public class BX$HighPassFilter {
  int length; //filter order+1
  float[] xHist=null, yHist=null, bCoef=null, aCoef=null;
  /**
   * index[0] is the slot written now and index[i] the slot of the sample i steps back; it starts
   * as {0, 3, 2, 1}.
   */
  int[] index = null; //data index for circular buffer
  int order=3;
  final BX owner; //instance of outer class

  public BX$HighPassFilter(BX bx, int filter) { //constructor
    owner = bx;
    length = order+1;
    xHist = new float[length];
    yHist = new float[length];
    index = new int[order+1];
    index[0]=0;
    for (int i = 1; i <= order; i++) index[i] = length-i; //initialize Index[]

    if (filter == 0) {
      bCoef = new float[]{1, -3, 3, -1};
      aCoef = new float[]{0, 2.914521f, -2.8326564f, 0.9180605f};
    } else if (filter == 1) {
      bCoef = new float[]{1, -3, 3, -1};
      aCoef = new float[]{0, 2.6235518f, -2.3146825f, 0.68553597f};
    }
  }
  
  /**
   * The indices are left as they are, which does not matter once every slot is zero.
   */
  public void clear() { //clear filter history arrays
    int i;
    for (i = 0; i < length; i++){
      xHist[i]=0;
      yHist[i]=0;
    }
  }
  
  public float apply(float z) { //transfer function
    xHist[index[0]]=z;  //add current x to a history
    float y=xHist[index[0]];
    
    // Going down from i = order lets index[i] take the old index[i−1] before that entry changes.
    // After the first call, index is {1, 0, 3, 2}.
    for (int i=order; i>=1; i--) { //for order 3
      int j = index[i];
      y += aCoef[i]*yHist[j]+bCoef[i]*xHist[j];
      index[i] = index[i-1];
    }

    yHist[index[0]]=y;
    index[0] = (index[0]+1) % length;
    return y;
  }
}
