/*
 * Tests the numeric parts: the diffraction operator, the Faddeeva function, the high-pass filter
 * and the two root functions.
 */
package dalvaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import Jampack.Z;
import Jampack.Zmat;

import org.junit.Test;

public class NumericPartsTest {
  /**
   * A BX whose run is never called, so no window or camera starts.
   */
  BX bx = new BX();

  @Test
  public void diffractionBuildsOperatorsAndKeepsThemForTheSameWavenumber() {
    // Four points, but only the first three are in use, so row 3 of the array operator must stay
    // zero.
    double[][] points = {{0.2, 0.3}, {0.5, 0.5}, {2.0, 1.0}, {0, 0}};
    bx.nArrayPoints = 3; //the last row is not in use
    BX$Diffraction diffraction = new BX$Diffraction(bx, points, new float[]{0, 1, 1, 0}, new float[]{0, 0, 1, 1}, 4, 4);
    diffraction.setup(2*Math.PI);
    Zmat array = diffraction.TIArrayTH, z = diffraction.Z;
    // The operator has one row per point and 16 columns, the product of the last two constructor
    // arguments (4 by 4); Z is 16 by 16.
    assertEquals(4, array.re.length);
    assertEquals(16, array.re[0].length);
    assertEquals(16, z.re.length);
    assertEquals(16, z.re[0].length);
    for (int j = 0; j < 16; j++) assertEquals(0.0, array.re[3][j], 0.0); //unused point
    // Summing a row of Z applies Z to a field of all ones, which comes out as 0 real and k0 = 2π
    // imaginary.
    for (int i = 0; i < 16; i++) { //a flat field has only k=0, which Z scales by i*k0
      double re = 0, im = 0;
      for (int j = 0; j < 16; j++) {
        re += z.re[i][j];
        im += z.im[i][j];
      }
      assertEquals(0.0, re, 1e-9);
      assertEquals(2*Math.PI, im, 1e-9);
    }
    // Setting up again with the same wavenumber keeps the same matrices, while a new wavenumber
    // builds new ones.
    diffraction.setup(2*Math.PI);
    assertSame(array, diffraction.TIArrayTH);
    assertSame(z, diffraction.Z);
    diffraction.setup(3.0);
    assertNotSame(array, diffraction.TIArrayTH);
    assertNotSame(z, diffraction.Z);
  }

  void assertFaddeeva(double x, double y, double re, double im) {
    Z w = new Z();
    Z z = new Z();
    z.Eq(x, y);
    new BX$FaddeevaFunction(bx).eval(z, w);
    assertEquals("Re w("+x+","+y+")", re, w.re, 1e-4);
    assertEquals("Im w("+x+","+y+")", im, w.im, 1e-4);
  }

  @Test
  public void faddeevaMatchesKnownValuesInEveryRegionAndQuadrant() {
    // Reference values of w(z) = exp(-z^2) erfc(-iz) to 1e-4; on the real axis the real part is
    // exp(-x^2), 0.367879 at x = 1.
    assertFaddeeva(1, 0, 0.367879, 0.607158);
    assertFaddeeva(0, 1, 0.427584, 0);
    assertFaddeeva(1, 1, 0.304744, 0.208219);
    assertFaddeeva(6, 1, 0.015885, 0.092629); //rational form
    assertFaddeeva(3, 5, 0.082988, 0.048389);
    assertFaddeeva(1, -1, -1.137038, 2.026814); //lower half plane
    assertFaddeeva(-2, -0.5, -0.122932, -0.327555);
  }

  @Test
  public void highPassFilterFollowsItsDifferenceEquationAndClearRestarts() {
    // An impulse followed by mixed steps; the expected y comes straight from y[n] = x[n] + Σ(a_i
    // y[n-i] + b_i x[n-i]) for i = 1 to 3, with terms before the start taken as zero.
    float[] input = {1, 0, 0, 2, -1, 0.5f, 0, 3};
    for (int set = 0; set <= 1; set++) {
      BX$HighPassFilter filter = new BX$HighPassFilter(bx, set);
      double[] x = new double[input.length], y = new double[input.length];
      for (int n = 0; n < input.length; n++) {
        x[n] = input[n];
        y[n] = x[n];
        for (int i = 1; i <= 3 && i <= n; i++) y[n] += filter.aCoef[i]*y[n-i]+filter.bCoef[i]*x[n-i];
      }
      // The second pass, after clear, must repeat the first exactly, so clear has to empty the
      // filter's history; the tolerance grows with the size of the output.
      for (int pass = 0; pass < 2; pass++) {
        for (int n = 0; n < input.length; n++) assertEquals(y[n], filter.apply(input[n]), 1e-4*(1+Math.abs(y[n])));
        filter.clear();
      }
    }
  }

  @Test
  public void rootFunctionsFollowTheirFormulas() {
    BX$LagrangeFunction lagrange = new BX$LagrangeFunction(bx, new double[]{1, 2}, new double[]{1, 3}, 0.5);
    // f is called through the interface, as a root finder would call it.
    RootFunction f = lagrange;
    assertEquals(1/0.375-0.25, f.f(1), 1e-12); //(1/2+2/4)^2 / (1/4+2/16) - 0.5^2
    // initialGuess, minValue and scaleFor are pinned to the values this input gives.
    assertEquals(-5.0, lagrange.initialGuess(), 1e-12);
    assertEquals(0.003, lagrange.minValue(), 1e-12);
    assertEquals(0.5, lagrange.scaleFor(1), 1e-12);
    f = new BX$LimitFunction(bx, new double[]{1, 2}, new double[]{1, 4}, 2); //limitCoef (1+2/2)^2 = 4
    assertEquals((1+4*0.125)/1.125-0.25, f.f(0), 1e-12);
  }
}
