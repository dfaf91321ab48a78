/*
 * Replaces the Jampack package, which no registry serves: the sum of two complex matrices of the
 * same size.
 */
package Jampack;

public class Plus {

  public static Zmat o(Zmat a, Zmat b) {
    return sum(a, b, 1.0);
  }

  static Zmat sum(Zmat a, Zmat b, double sign) { //a + sign*b, shared with Minus
    int rows = a.re.length, cols = a.re[0].length;
    Zmat c = new Zmat(rows, cols);
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        c.re[i][j] = a.re[i][j]+sign*b.re[i][j];
        c.im[i][j] = a.im[i][j]+sign*b.im[i][j];
      }
    }
    return c;
  }
}
