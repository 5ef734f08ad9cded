package unnamed;

import java.util.Arrays;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import annotations2.TypeOrNull;
import annotations2.TypeUse;
import geometry.MapScale;
import geometry.Matrix3Double;
import geometry.Matrix3Float;
import geometry.MutablePoint2d;
import geometry.Point3;
import geometry.Ray3d;
import geometry.MutablePoint2f;
import geometry.Vector2;
import geometry.Vector3Base;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

public class SphereFit {
    /**
     * Solves Ax=B where A is a square matrix, using Gaussian elimination with partial pivoting.
     * A and B are modified.
     */
    public static boolean solveLinear(double[][] A, double[] B, double[] x) {
        int n = B.length;
        for (int i = 0; i < n; i++) {
            // Choose pivot
            int p = i;
            for (int j = i + 1; j < n; j++) {
                if (Math.abs(A[j][i]) > Math.abs(A[p][i])) {
                    p = j;
                }
            }
            
            // Swap rows
            double[] tempA = A[i];
            A[i] = A[p];
            A[p] = tempA;
            double tempb = B[i];
            B[i] = B[p];
            B[p] = tempb;

            // Eliminate column
            if (Math.abs(A[i][i]) <= Config.EPSILON) {  // if its too small
                return false;  // singular
            }
            for (int j = i + 1; j < n; j++) {
                double f = A[j][i] / A[i][i];
                B[j] -= f * B[i];
                for (int k = i; k < n; k++) {
                    A[j][k] -= f * A[i][k];                   
                }
            }
        }

        // Back substitution
        for (int i = n - 1; i >= 0; i--) {
            double z = 0;
            for (int j = i + 1; j < n; j++) {
                z += A[i][j] * x[j];
            }
            x[i] = (B[i] - z) / A[i][i];
        }

        return true;
    }
    
    /**
     * Computes the principal axes of a collection of points from the eigenvectors of their
     * covariance matrix.
     * <p>
     * How It Works:
     * <ol>
     *  <li>Compute mean.</li>
     *  <li>Compute covariance matrix.</li>
     *  <li>Compute 3 eigenvectors.</li>
     *  <li>Use eigenvectors as the axes of the reference frame.</li>
     *  <li>Find the smallest and the largest eigenvalue.</li>
     *  <li>Compute the bounding box of the points.</li>
     * </ol>
     * 
     * @param points
     * @param validMask null if no selection
     * @return the mean in the style field, the normalized eigenvectors in the points array,
     *         the eigenvalues in the values array
     */
    public static DataSeries fit(List<?> points, short[] validMask) {
    	DataSeries result = new DataSeries();

        // mean of the matching points
        double[] m = new double[3];
        Statistics.accumulateMatching(points, validMask, m);
        result.style = new Point3(m[0], m[1], m[2]);
        
        Matrix C = covariance(points, validMask, m);
        EigenvalueDecomposition e = C.eig();
        Matrix D = e.getD();  // eigenvalues on the diagonal
        result.values = new double[] { D.get(0, 0), D.get(1, 1), D.get(2, 2) };
        double smallestValue = Double.POSITIVE_INFINITY;
        double largestValue = Double.NEGATIVE_INFINITY;
        for (int n=0; n<3; n++) {
        	if(result.values[n]<smallestValue) {
        		smallestValue = result.values[n];
        		result.startIndex = n;
        	}
        	if(result.values[n]>largestValue) {
        		largestValue = result.values[n];
        		result.endIndex = n;
        	}
        }
        
        Matrix V = e.getV();  // cols of V list normalized eigenvectors of C
        result.points = new Ray3d[3];
        for(int n=0; n<3; n++) {
        	result.points[n] = new Ray3d(V.get(0, n), V.get(1, n), V.get(2, n));
        	result.points[n].normalize();
        }

        Frame2 f = new Frame2();
        f.setOrigin((Tuple3d) result.style);
        f.setAxes(result.points[0], result.points[1], false, false);
        result.annotation = new BoundingBox2();
        result.annotation.compute(points, validMask);

		return result;      
    }
    
    /**
     * Fits a plane to a set of points
     * 
     * Algorithm Summary:
     * 
     * 1. Compute mean.
     * 2. Compute covariance matrix.
     * 3. Compute 3 eigenvectors.
     * 4. Use the eigenvector of the smallest eigenvalue as the plane normal.
     * 5. Average the squared distances of the points to the plane.
     * 
     * @param points
     * @param validMask
     *            null if not used
     * @param outDistances
     *            squared distance at each point, null if not used
     * @param center
     *            receives the plane normal
     * @param m
     *            receives the mean
     * @return mean squared distance
     */
    public static double computeFit(List<?> points, short[] validMask, double[] outDistances, double[] center, double[] m) {
    	
        Statistics.accumulateMatching(points, validMask, m);

        Matrix C = covariance(points, validMask, m);
        EigenvalueDecomposition e = C.eig();
        Matrix D = e.getD();
        double[] D_values = new double[3];
        D_values[0] = D.get(0,0);
        D_values[1] = D.get(1,1);
        D_values[2] = D.get(2,2);
        
        int direction = 0;
        double smallestValue = D_values[0];
        if(D_values[1]<smallestValue) {
        	smallestValue = D_values[1];
        	direction = 1;
        }
        if(D_values[2]<smallestValue) {
        	smallestValue = D_values[2];
        	direction = 2;
        }
        
        Matrix V = e.getV();
        for (int n=0; n<3; n++) {
        	center[n] = V.get(n, direction);
        }
        
        Ray3d normal = new Ray3d(center[0], center[1], center[2]);
        normal.normalize();
        
        BiPredicate matching = CollectionUtil.matchingPredicate(points);
        if (matching==null)
        	return Double.POSITIVE_INFINITY;
        
        double[] xyz = new double[3];
        Counter aIndex = new Counter(0);
        Counter count = new Counter(0);
        DoubleProperty error = new DoubleProperty(0);
        points.forEach((o) -> {
        	if (matching.test(o, xyz)
                    && (validMask == null || validMask[aIndex.get()] == 1)) {
        		
               double distance = Geometry2.sphereResidual(
                		xyz[0], xyz[1], xyz[2],
                		m[0], m[1], m[2],
                		normal.x, normal.y, normal.z);
               double distance_squared = distance*distance;
               if (outDistances != null)
                   outDistances[aIndex.get()] = distance_squared;
                error.setValue(error.getValue()+distance_squared);
                count.increment();
            }
            aIndex.increment();        	
        });

        if (count.get() == 0)
            return Double.POSITIVE_INFINITY;
       
      return error.getValue()/count.get();      	
    }                   
    
    /**
     * @param points
     * @param validMask nullable
     * @param m mean of the points
     * @return 3x3 covariance matrix, null if the points can't be matched
     * 
     * 1.  Compute means mx,my,mz. This has already been done.
     * 2.  Compute mean centered matrix A:  A=X-xbar where xbars contains the means of the points.
     * 3.  Covariance matrix C is C = AtransposeA divided by the number of points
     */
    private static Matrix covariance(List<?> points, short[] validMask, double[] m) {
        BiPredicate matching = CollectionUtil.matchingPredicate(points);
        if (matching==null)
        	return null;
        
        final double mx = m[0];
        final double my = m[1];
        final double mz = m[2];        
        double[][] sum = new double[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                sum[j][i] = 0;
        
        double[] xyz = new double[3];
        Counter aIndex = new Counter(0);
        Counter count = new Counter(0);
        points.forEach((point) -> {
        	if (matching.test(point, xyz)
        			&& (validMask == null || validMask[aIndex.get()] == 1)) {
        		final double x = xyz[0];
        		final double y = xyz[1];
        		final double z = xyz[2];

        		sum[0][0] += (x - mx) * (x - mx);
        		sum[0][1] += (x - mx) * (y - my);
        		sum[0][2] += (x - mx) * (z - mz);
        		sum[1][1] += (y - my) * (y - my);
        		sum[1][2] += (y - my) * (z - mz);
        		sum[2][2] += (z - mz) * (z - mz);
        		count.increment();
        	}
        	aIndex.increment();
        });
        
        sum[1][0] = sum[0][1];
        sum[2][0] = sum[0][2];
        sum[2][1] = sum[1][2];
        
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                sum[i][j] = sum[i][j] / count.get();
        
        return new Matrix(sum);
    }

    public static Matrix toMatrix(@TypeUse Matrix3Double T) {
        double[][] A = new double[3][3];
        A[0][0] = T.m00;
        A[0][1] = T.m01;
        A[0][2] = T.m02;
        A[1][0] = T.m10;
        A[1][1] = T.m11;
        A[1][2] = T.m12;
        A[2][0] = T.m20;
        A[2][1] = T.m21;
        A[2][2] = T.m22;
        return new Matrix(A);
    }
    
    public static Matrix toMatrix(@TypeUse Matrix3Float T) {
        double[][] A = new double[3][3];
        A[0][0] = T.m00;
        A[0][1] = T.m01;
        A[0][2] = T.m02;
        A[1][0] = T.m10;
        A[1][1] = T.m11;
        A[1][2] = T.m12;
        A[2][0] = T.m20;
        A[2][1] = T.m21;
        A[2][2] = T.m22;
        return new Matrix(A);
    }
    
    private static void selfTest(int numberOfMatches, int matchLength, double errorRatio) {
    	Log.LOG.debug(MESSAGES[8]);
    	Log.LOG.debug(MESSAGES[7]);
    	Log.LOG.debug(MESSAGES[3]);
    	
    	List<Point3> points = new ArrayList<>();
        for(int m = 0; m < numberOfMatches; m++) {
        	for(int n = 0; n < matchLength; n++) {
        		points.add(new Point3(m, n, (float)(Math.random()-0.5)*(float)errorRatio));
        	}	
        }
        
        short[] validMask = new short[points.size()];
        for(int y = 0; y < validMask.length; y++) {
        	validMask[y] = 1;
        }
        
        double[] distances = new double[points.size()];
        double[] center = new double[3];
        double[] m = new double[3];
        double error = computeFit(points, validMask, distances, center, m);
        Ray3d centerRay = new Ray3d(center[0], center[1], center[2]);
        Log.LOG.debug(MESSAGES[2] + centerRay);
        Log.LOG.debug(MESSAGES[1] + error);
    }
    
    private static void runTrials() {
        double eps = .001;  // test tolerance 
        
        Random random = new Random(0);
        List<MutablePoint2f> circle = GeometryUtil2.UNIT_CIRCLE;
        
        int numberOfTrials = 1000000;  // number of times to repeat automated test
        Log.LOG.debug(MESSAGES[4] + numberOfTrials + "");
        
        for(int round = 0; round < numberOfTrials; round++) {
	        List<Point3> plane0 = new ArrayList<>();
	        
	        // our test plane normal
	        double x = -1 + 2 * random.nextDouble();
	        double y = -1 + 2 * random.nextDouble();
	        double z = -1 + 2 * random.nextDouble();
	        Ray3d planeNormal = new Ray3d(x, y, z);
	        planeNormal.normalize();     
	        
	        Frame2 frame = new Frame2();
	        frame.setFrame(planeNormal, false);
	        MapScale A = frame.getMatrix();

	        // our test numbers
	        double width = random.nextDouble();
	        double widthH = random.nextDouble();
	        double thickness = random.nextDouble();
			
	        // top
	        for (MutablePoint2f v0 : circle) {
	        	Point3 n0 = new Point3(width * v0.getX(), width * v0.getY(), thickness / 2);
	        	A.transform(n0);
	        	plane0.add(n0);
	        }
	        
	        // bottom
	        for (MutablePoint2f v0 : circle) {
	        	Point3 n0 = new Point3(widthH * v0.getX(), widthH * v0.getY(), -thickness / 2);
	        	A.transform(n0);
	        	plane0.add(n0);
	        }
	
	        // fit
	        DataSeries fit = fit(plane0, null);
	        boolean testPassed = false;
	        // passes if any fitted axis lies along the plane normal
	        for (int n = 0; n < 3; n++) {
	        	if (Math.abs(Geometry2.dot(fit.points[n], planeNormal)) > 1 - eps) {
	        		testPassed = true;
	        		break;
	        	}
	        }
	        
	        if(!testPassed) {
	        	Log.LOG.error(MESSAGES[5] + (round + 1) + MESSAGES[0]);
	        }
        }
        Log.LOG.debug(MESSAGES[6]);
    }
    
    public static Frame2 fitFrame(List<?> points) {
    	return fitFrame(points, null);
     }

 	   /**
 	    * Fits a frame to the points. Without a direction the principal axes of the points are used,
 	    * otherwise a rectangle is fitted to the points projected in the frame of the direction.
 	    * 
 	    * @param points
 	    * @param xAxisDirection nullable
 	    * @return the frame, null if the points can't be matched
 	    */
 	public static Frame2 fitFrame(List<?> points, @TypeOrNull Vector3Base xAxisDirection)
 	{
 		Frame2 frame = new Frame2();
 		if (xAxisDirection==null) {
 			DataSeries s = SphereFit.fit(points, null);
 			frame.setOrigin((Tuple3d) s.style);
 			frame.setAxes(s.points[0], s.points[1], true, true);
 			return frame;
 		}

 		BiPredicate matching = CollectionUtil.matchingPredicate(points);
 		if (matching==null)
 			return null;

 		Frame2 projectedFrame = new Frame2();
 		projectedFrame.setFrame(xAxisDirection, true);
 		
 		List<MutablePoint2d> projectedPoints = new ArrayList<>();
 		double depth1 = Double.POSITIVE_INFINITY;
 		double depth2 = Double.NEGATIVE_INFINITY;
 		double[] xyz = new double[3];
 		for (int i=0; i<points.size(); i++) {
 			Object point = points.get(i);
 			if (matching.test(point, xyz))
 				{
 					MutablePoint2d np2 = new MutablePoint2d(projectedFrame.projectX(xyz), projectedFrame.projectY(xyz));
 					projectedPoints.add(np2);
 					double depth = projectedFrame.projectZ(xyz);
 					if (depth<depth1)
 						depth1 = depth;
 					if (depth>depth2)
 						depth2 = depth;
 				}
 		}
 		
 		IntersectionData ib = null;
 		if (depth1!=Double.POSITIVE_INFINITY && depth2!=Double.NEGATIVE_INFINITY) {
 			ib = ShapeFitter.fitRectangle(projectedPoints, false, 0, 0, 0, true);
 		}
 		if (ib==null || CollectionUtil.isNull(ib.startCurve) || ib.startCurve.length()==0 || CollectionUtil.isNull(ib.endCurve) || ib.endCurve.length()==0) {
 			return fitFrame(points, null);
 		}
 		
 		frame.setOrigin((Tuple3d) projectedFrame.toPoint(ib.pivot.x, ib.pivot.y, 0.5*(depth1+depth2)));
 		frame.setAxes(projectedFrame.toVector(ib.startCurve.x, ib.startCurve.y, 0), projectedFrame.toVector(ib.endCurve.x, ib.endCurve.y, 0), true, true);
 		return frame;
 	}


 	private static String[] strings;
 	private static final String[] MESSAGES;

 	// decodes the log messages
 	static {
 		String[] decoded = new String[9];
 		int count = 0;
 		String data = "";
 		int dataLength = data.length();
 		char partLength = '!';
 		int position = -1;
 		setStrings(new String[3]);
 		int key = 12;
 		boolean lastBlock = false;
 		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
 			position++;
 			char[] chars = data.substring(position, position + partLength).toCharArray();
 			int n = 0;
 			do {
 				int mask;
 				switch (n % 7) {
 					case 0:
 						mask = 99;
 						break;
 					case 1:
 						mask = 47;
 						break;
 					case 2:
 						mask = 59;
 						break;
 					case 3:
 						mask = 104;
 						break;
 					case 4:
 						mask = 65;
 						break;
 					case 5:
 						mask = 21;
 						break;
 					default:
 						mask = 2;
 						break;
 				}
 				chars[n] = (char) (chars[n] ^ (key ^ mask));
 			} while (++n < chars.length);
 			decoded[count++] = new String(chars).intern();
 			position += partLength;
 			if (position < dataLength) {
 				partLength = data.charAt(position);
 				continue;
 			}
 			if (lastBlock) {
 				break;
 			}
 			// second block of encoded strings
 			lastBlock = true;
 			data = "";
 			dataLength = data.length();
 			partLength = '\u001b';
 			position = -1;
 			key = 76;
 		}
 		MESSAGES = decoded;
 	}

 	/**
 	 * Sets the strings.
 	 */
 	public static void setStrings(String[] strings) {
 		SphereFit.strings = strings;
 	}

 	/**
 	 * Get the strings.
 	 */
 	public static String[] getStrings() {
 		return strings;
 	}

}
