/*
 * Replaces the Jampack package, which no registry serves: a complex number with public parts.
 * Each operation writes its result into this object, and an argument may be this object itself.
 */
package Jampack;

public class Z {
  public double re, im; //real and imaginary parts

  public Z() {
  }

  public void Eq(double real, double imaginary) {
    re = real;
    im = imaginary;
  }

  public void Eq(Z a) {
    Eq(a.re, a.im);
  }

  public void Plus(Z a, Z b) {
    Eq(a.re+b.re, a.im+b.im);
  }

  public void Minus(Z a, Z b) {
    Eq(a.re-b.re, a.im-b.im);
  }

  public void Times(Z a, Z b) {
    Eq(a.re*b.re-a.im*b.im, a.re*b.im+a.im*b.re);
  }

  public void Div(Z a, Z b) {
    double norm = b.re*b.re+b.im*b.im;
    if (norm == 0.0) throw new JampackException("Division by zero.");
    Eq((a.re*b.re+a.im*b.im)/norm, (a.im*b.re-a.re*b.im)/norm);
  }

  public void Conj(Z a) {
    Eq(a.re, -a.im);
  }
}
