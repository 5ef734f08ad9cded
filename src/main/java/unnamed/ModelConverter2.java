/*
 * Converts geometry types (float vectors, points and rays) into cadex model types, and fills cadex
 * lists from arrays. A single static boolean, reached through setInitialized and isInitialized, is
 * shared with AppearanceConverter. It changes how the array loops start and whether toModelPoint
 * calls Settings4.apply.
 */
package unnamed;

import cadex.ModelData_Direction;
import cadex.ModelData_Point;
import cadex.ModelData_PointList;
import cadex.ModelData_Vectorf;
import cadex.ModelData_VectorfList;

import geometry.MapScale;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Tuple3Distance;
import geometry.Vector3Float;

public class ModelConverter2 {
    private static boolean initialized = false;

    public static void addVectors(ModelData_VectorfList modelVectors, Vector3Float[] nativeVectors) {
        // While the flag is set, the first element is converted before the bounds check.
        boolean skipBoundsCheck = isInitialized();
        for(int i = 0; skipBoundsCheck || i < nativeVectors.length; ++i) {
            skipBoundsCheck = false;
            ModelData_Vectorf modelVector = toModelVector(nativeVectors[i]);
            modelVectors.add(modelVector);
        }

    }

    public static void addPoints(ModelData_PointList modelPoints, Point3[] nativePoints, MapScale scaleHandler) {
        // One Point3 is reused as scratch for every element, and each iteration overwrites it from
        // the array before the optional transform.
        Point3 point = new Point3();
        boolean wasUninitialized = isUninitialized();
        // While the flag is set, the first element is converted before the bounds check.
        boolean skipBoundsCheck = !wasUninitialized;

        for(int i = 0; skipBoundsCheck || i < nativePoints.length; ++i) {
            skipBoundsCheck = false;
            point.set(nativePoints[i]);
            // With a null MapScale, the points are converted without scaling.
            if(scaleHandler != null) {
                scaleHandler.transform(point);
            }

            ModelData_Point p = toModelPoint(point);
            modelPoints.add(p);
        }

        // When there is no current Settings4, the flag is written back to the value it had when
        // this method was entered.
        if(Settings4.getCurrent() == null) {
            setInitialized(!wasUninitialized);
        }

    }

    public static ModelData_Point toModelPoint(Tuple3Distance nativePoint) {
        boolean wasInitialized = isInitialized();
        // Coordinates are read through the double getters, so any Tuple3Distance works. The cadex
        // point is built before the optional Settings4.apply call.
        Point3 point = new Point3(nativePoint.getXDouble(), nativePoint.getYDouble(), nativePoint.getZDouble());
        ModelData_Point midPoint = new ModelData_Point(point.x, point.y, point.z);
        if(wasInitialized) {
            Settings4.apply(new Settings4[4]);
        }

        return midPoint;
    }

    public static ModelData_Vectorf toModelVector(Vector3Float nativeVector) {
        // Copies x, y and z field by field, so a null vector throws NullPointerException.
        return new ModelData_Vectorf(nativeVector.x, nativeVector.y, nativeVector.z);
    }

    public static ModelData_Direction toModelDirection(Ray3d nativeRay) {
        return new ModelData_Direction(nativeRay.x, nativeRay.y, nativeRay.z);
    }

    /**
     * This one flag is read by every conversion path here and by AppearanceConverter.toModelColor.
     */
    public static void setInitialized(boolean initialized) {
        ModelConverter2.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isUninitialized() {
        return !isInitialized();
    }

    static {
        if(!isUninitialized()) {
            setInitialized(true);
        }

    }
}
