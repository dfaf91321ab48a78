/*
 * Replaces the Jampack package, which no registry serves: the inverse of a square complex matrix,
 * by Gauss-Jordan elimination with partial pivoting on the matrix beside the identity.
 */
package Jampack;

public class Inv {

  public static Zmat o(Zmat a) {
    int n = a.re.length;
    double[][] re = new double[n][2*n], im = new double[n][2*n]; //[a | identity]
    for (int i = 0; i < n; i++) {
      System.arraycopy(a.re[i], 0, re[i], 0, n);
      System.arraycopy(a.im[i], 0, im[i], 0, n);
      re[i][n+i] = 1.0;
    }
    for (int k = 0; k < n; k++) {
      int pivot = k; //row with the largest entry in column k
      double largest = -1.0;
      for (int i = k; i < n; i++) {
        double norm = re[i][k]*re[i][k]+im[i][k]*im[i][k];
        if (norm > largest) {
          largest = norm;
          pivot = i;
        }
      }
      if (largest == 0.0) throw new JampackException("Singular matrix.");
      double[] row = re[k]; re[k] = re[pivot]; re[pivot] = row;
      row = im[k]; im[k] = im[pivot]; im[pivot] = row;
      double sr = re[k][k]/largest, si = -im[k][k]/largest; //1/pivot
      for (int j = 0; j < 2*n; j++) {
        double r = re[k][j];
        re[k][j] = r*sr-im[k][j]*si;
        im[k][j] = r*si+im[k][j]*sr;
      }
      for (int i = 0; i < n; i++) { //clear column k in the other rows
        double fr = re[i][k], fi = im[i][k];
        if (i == k || (fr == 0.0 && fi == 0.0)) continue;
        for (int j = 0; j < 2*n; j++) {
          re[i][j] -= fr*re[k][j]-fi*im[k][j];
          im[i][j] -= fr*im[k][j]+fi*re[k][j];
        }
      }
    }
    Zmat inverse = new Zmat(n, n);
    for (int i = 0; i < n; i++) {
      System.arraycopy(re[i], n, inverse.re[i], 0, n);
      System.arraycopy(im[i], n, inverse.im[i], 0, n);
    }
    return inverse;
  }
}
