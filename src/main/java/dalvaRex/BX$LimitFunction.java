/*
 * Evaluates a target in one variable x whose root makes the mean of shifts[i], weighted by
 * coef[i]/(x+shifts[i])^2, equal to 1/limitCoef. The constructor computes two values once:
 * limitCoef = (sum coef[i]*shifts[i]^(-1/alphaIn))^alphaIn and weightedSum = sum
 * coef[i]*shifts[i]. initialGuess uses both, and f uses limitCoef on every call.
 */
package dalvaRex;

/*
 * Function whose root gives a Lagrange multiplier: f(x)=0 when the weighted mean of shifts[i],
 * with weights coef[i]/(x+shifts[i])^2, equals 1/limitCoef.
 */
    public class BX$LimitFunction implements RootFunction {
        int n;
        double[] coefficients,shifts;
        double alpha;
        double alphaSquared; 
        double limitCoef=0.0,weightedSum=0.0;
        final BX outer;
    
        /*
         * coef[i] are the coefficients of the terms, addits[i] the shift added to x in each term.
         * alphaIn is the exponent used for limitCoef.
        */
        
        BX$LimitFunction(BX obj, double[] coef, double[] addits,double alphaIn){
            outer=obj;
            coefficients=coef;
            shifts=addits;
            alpha=alphaIn;
            alphaSquared=alpha*alpha;
            n=coef.length;
            limitCoef=0.0;
            for (int i=0;i < n;i++) {
                // Example with one term, coef=1, shift=4 and alphaIn=2: 4^(-0.5)=0.5, and raising
                // it to 2 below gives limitCoef=0.25. f then reduces to 4 - 1/0.25 = 0 for every
                // x.
                limitCoef+=coefficients[i]*Math.pow(shifts[i],-1/alphaIn);
                weightedSum+=coefficients[i]*shifts[i];
            }
            limitCoef=Math.pow(limitCoef,alphaIn);
        }

        /*
         * Determine initial guess for Lagrange multiplier from shifts[0] and shifts[n-1]
         */  
        private double initialGuess(){
            // coef plays the part alpha plays in BX$LagrangeFunction.initialGuess; a value of
            // exactly 1 makes the denominator below zero.
            double coef=Math.sqrt(1/(limitCoef*weightedSum));
            return ((coef*shifts[0]-shifts[n-1])/(1-coef));
        }
        
        /*
         * Use shifts[n-1]/1000 as a minimum allowed Lagrange multiplier. 
         */          
        private double minValue(){return(shifts[n-1]/1000);}
    
        /*
         * Sum of coef[i]/(x+shifts[i]) divided by the square root of the sum of coef[i]/(x+shifts[i])^2
         */  
        private double scaleFor(double x){
            double sum1=0.0;
            double sumSquared=0.0;
            for (int i=0; i < n;i++){
              double shifted=x+shifts[i];
              sum1+=coefficients[i]/shifted;
              sumSquared+=coefficients[i]/(shifted*shifted);
            }
            // The square of this value is the ratio that BX$LagrangeFunction.f compares against
            // alpha^2.
            return(sum1/Math.sqrt(sumSquared));
        }
        
        //We aim for f(x)=0.
        public double f(double x){
            double sum=0.0;
            double sumSquared=0.0;
            for (int i=0; i < n;i++) {
              // weight is the weight of term i; at x = -shifts[i] it becomes infinite.
              double weight=coefficients[i]/((x+shifts[i])*(x+shifts[i]));
              sumSquared+=weight;
              sum+=shifts[i]*weight;
            }
            return (sum/sumSquared-1/limitCoef);
        }        
    }
