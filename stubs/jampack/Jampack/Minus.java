/*
 * Replaces the Jampack package, which no registry serves: the difference of two complex matrices
 * of the same size.
 */
package Jampack;

public class Minus {

  public static Zmat o(Zmat a, Zmat b) {
    return Plus.sum(a, b, -1.0);
  }
}
