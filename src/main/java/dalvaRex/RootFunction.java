/*
 * A function of one variable whose root is sought, such as BX$LagrangeFunction and
 * BX$LimitFunction.
 */
package dalvaRex;

public interface RootFunction {

  double f(double x); //value at x, zero at the root
}
