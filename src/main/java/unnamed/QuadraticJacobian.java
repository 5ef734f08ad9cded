/*
 * Jacobian of QuadraticFitter's model that passes each call on to buildDesignMatrix, so it
 * reflects the fitter's points at the time of the call.
 */
package unnamed;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;

class QuadraticJacobian implements MultivariateMatrixFunction {
   private static final long serialVersionUID = -8673650298627399464L;
   final QuadraticFitter owner;

   QuadraticJacobian(QuadraticFitter owner) {
      this.owner = owner;
   }

   public double[][] value(double[] params) {
      return this.owner.buildDesignMatrix(params);
   }
}
