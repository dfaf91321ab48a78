/*
 * Replaces the Jampack package, which no registry serves: the product of two complex matrices.
 */
package Jampack;

public class Times {

  public static Zmat o(Zmat a, Zmat b) {
    int rows = a.re.length, inner = b.re.length, cols = b.re[0].length;
    Zmat c = new Zmat(rows, cols);
    for (int i = 0; i < rows; i++) {
      for (int k = 0; k < inner; k++) {
        double ar = a.re[i][k], ai = a.im[i][k];
        if (ar == 0.0 && ai == 0.0) continue; //projections are mostly zero
        for (int j = 0; j < cols; j++) {
          c.re[i][j] += ar*b.re[k][j]-ai*b.im[k][j];
          c.im[i][j] += ar*b.im[k][j]+ai*b.re[k][j];
        }
      }
    }
    return c;
  }
}
