/*
 * Evaluates, for a root finder, f(x) = (sum coef[i]/(x+shifts[i]))^2 / (sum
 * coef[i]/(x+shifts[i])^2) - alpha^2, and also supplies a starting value, a lower bound and a
 * scale factor for that root. The constructor keeps references to the caller's arrays, not copies,
 * so later edits to those arrays change f.
 */
package dalvaRex;

/*
 * Function whose root gives a Lagrange multiplier: f(x)=0 when
 * (sum_i coef[i]/(x+shifts[i]))^2 / sum_i coef[i]/(x+shifts[i])^2 = alpha^2.
 */
public class BX$LagrangeFunction implements RootFunction 
{
    int n;
    double[] coefficients,shifts;
    double alpha;
    double alphaSquared;
    final BX outer;
    
    /*
     * coef[i] are the coefficients of the terms, addits[i] the shift added to x in each term.
     */
         
    BX$LagrangeFunction(BX obj, double[] coef, double[] addits,double alphaIn){
        outer=obj;
        coefficients=coef;
        shifts=addits;
        alpha=alphaIn;
        alphaSquared=alpha*alpha;
        // n comes from coef, so shifts must be at least as long.
        n=coef.length;
    }

    /*
     * Determine initial guess for Lagrange multiplier from shifts[0] and shifts[n-1]
     */  
    final double initialGuess(){return ((alpha*shifts[0]-shifts[n-1])/(1-alpha));}

    /*
     * Use shifts[n-1]/1000 as a minimum allowed Lagrange multiplier. 
     */          
    final double minValue(){return(shifts[n-1]/1000);}    
    
    /*
     * Scale factor alpha divided by sum_i coef[i]/(x+shifts[i])
     */  
    final double scaleFor(double x){
        double sum=0;
        for (int i=0;i < n;i++){sum+=coefficients[i]/(x+shifts[i]);}
        // Math.sqrt(alphaSquared) is |alpha|, so the sign of the result follows the sign of the
        // sum alone.
        return(Math.sqrt(alphaSquared)/sum);
    }
                              
    public double f(double x){
        double sumSquared=0.0;
        double sum2=0.0;
        for (int i=0; i < n;i++){
            double shifted=x+shifts[i];
            sumSquared+=coefficients[i]/(shifted*shifted);
            sum2+=coefficients[i]/shifted;
        }
        // With a single term the ratio is coef^2/(x+s)^2 divided by coef/(x+s)^2, which is just
        // coef, so f equals coef - alpha^2 for every x.
        return (sum2*sum2/sumSquared - alphaSquared);
    }
}
