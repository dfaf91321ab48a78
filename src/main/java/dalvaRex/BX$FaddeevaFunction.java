/*
 * Evaluates the Faddeeva function w(z) for a complex z and writes the value into the caller's Z.
 * The value is first computed for |x| + i|y| in the first quadrant: by a continued fraction and
 * series when |y| < 4.29 and |x| < 5.33, and by a three-term rational form otherwise. It is then
 * mapped to z's quadrant by the function's symmetries. The scratch Z objects are fields, so one
 * instance must not serve two callers at once.
 */
package dalvaRex;

import Jampack.JampackException;
import Jampack.Z;

//Faddeeva function
public class BX$FaddeevaFunction {
  Z sum, result, zAbs, num1, num2, num3, zSquared, denom, term;
  double twoOverSqrtPi;
  final BX owner; //instance of outer class

  public BX$FaddeevaFunction(BX bx) {
    owner = bx;
    twoOverSqrtPi = 1.128379167095; //2/sqrt(pi)
    sum = new Z();
    result = new Z();
    zAbs = new Z();
    num1 = new Z();
    num2 = new Z();
    num3 = new Z();
    zSquared = new Z();
    denom = new Z();
    term = new Z();
  }

  /**
   * z's parts are copied before anything is written, so z and w may be the same object.
   */
  public void eval(Z z, Z w) {
    int sgnx, sgny, sgnq;
    double xAbs, yAbs, wr, wi, mz2, h, h2, qrho, lambda, expx2;
    int nu, j;

    double x = z.re;
    double y = z.im;
    // Zero counts as nonnegative; sgnq numbers the quadrants 1 to 4 counterclockwise from the
    // first.
    sgnx = (x >= 0.0) ? 1 : 0;
    sgny = (y >= 0.0) ? 1 : 0;
    sgnq = 1;
    if (sgnx != 0 && sgny != 0) sgnq = 1;
    if (sgnx == 0 && sgny != 0) sgnq = 2;
    if (sgnx == 0 && sgny == 0) sgnq = 3;
    if (sgnx != 0 && sgny == 0) sgnq = 4;

    xAbs = Math.abs(x);
    yAbs = Math.abs(y);
    wr = 0.0;
    wi = 0.0;

    if (!(yAbs >= 4.29) && !(xAbs >= 5.33)) {
      //Region 1: continued fraction with Taylor series sum
      double rr = 0.0;
      double ri = 0.0;
      double sr = 0.0;
      double si = 0.0;

      qrho = (1.0 - yAbs / 4.29) * Math.sqrt(1.0 - xAbs * xAbs / 28.41);
      h = 1.6 * qrho;
      h2 = 2.0 * h;
      nu = (int)(6.5 + 23.0 * qrho);
      lambda = Math.pow(h2, nu);

      // The continued fraction runs backward from j = 9.5 + 21·qrho. For j ≤ nu, its terms also
      // build the series sum sr, si.
      for (j = (int)(9.5 + 21.0 * qrho); j >= 0; j--) {
        int np1 = j + 1;
        double tr = yAbs + h + np1 * rr;
        double ti = xAbs - np1 * ri;
        double c = 0.5 / (tr * tr + ti * ti);
        rr = c * tr;
        ri = c * ti;

        if (j <= nu) {
          double t = lambda + sr;
          sr = rr * t - ri * si;
          si = ri * t + rr * si;
          lambda /= h2;
        }
      }
      if (lambda == 0.0) {
        wr = twoOverSqrtPi * rr;
        wi = twoOverSqrtPi * ri;
      }
      else {
        wr = twoOverSqrtPi * sr;
        wi = twoOverSqrtPi * si;
      }
    }
    else {
      //Region 2
      zAbs.re = xAbs;
      zAbs.im = yAbs;
      zSquared.Times(zAbs, zAbs);
      num1.Eq(0.4613135, 0.0);
      num2.Eq(0.09999216, 0.0);
      num3.Eq(0.002883894, 0.0);
      try {
        denom.Eq(zSquared);
        denom.re -= 0.1901635;
        num1.Div(num1, denom);

        denom.Eq(zSquared);
        denom.re -= 1.7844927;
        num2.Div(num2, denom);

        denom.Eq(zSquared);
        denom.re -= 5.5253437;
        num3.Div(num3, denom);
      }
      catch (JampackException jpe) { 
        throw new JampackException("Division by zero in FaddeevaFunction.");
      }

      sum.Plus(num1, num2);
      sum.Plus(sum, num3);
      sum.Times(zAbs, sum);
      // Multiplying sum by i gives (−Im, Re).
      wr = -sum.im;
      wi = sum.re;
    }
    result.Eq(wr, wi);
    // mz2 = |y|² − |x|², the real part of −z² for z = |x| + i|y|.
    mz2 = (-xAbs * xAbs + yAbs * yAbs);

    if (mz2 < -85.0) mz2 = -85.0;
    if (mz2 > 87) mz2 = 87.0;

    // Quadrant 2 uses w(−conj z) = conj w(z). For y < 0, w(z) = 2·exp(−z²) − w(−z), which here is
    // term minus result, conjugated again in quadrant 4.
    if (sgnq == 2) result.Conj(result);
    else if (sgnq == 3 || sgnq == 4) {
      expx2 = 2.0*Math.exp(mz2);
      term.Eq(expx2*Math.cos(-2.0*xAbs*yAbs), expx2*Math.sin(-2.0*xAbs*yAbs));
      result.Minus(term, result);
      if (sgnq == 4) result.Conj(result);
    }
    w.Eq(result);
  }
}
