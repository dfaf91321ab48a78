/*
 * Replaces the Jampack package, which no registry serves: a complex matrix held as public arrays
 * of real and imaginary parts, indexed [row][column].
 */
package Jampack;

public class Zmat {
  public double[][] re, im; //real and imaginary parts

  public Zmat(int rows, int cols) { //zero-filled
    re = new double[rows][cols];
    im = new double[rows][cols];
  }
}
