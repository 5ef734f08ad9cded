package unnamed;

/**
 * Camera model: how image points map to viewing rays.
 */
public enum CameraType {
    /** Pinhole camera with radial/tangential distortion coefficients. */
    PINHOLE,
    /** Undistorted pinhole camera with focal length 1000 and the principal point at the origin. */
    PINHOLE1000,
    /** Fisheye camera (OpenCV fisheye model, four coefficients). */
    FISHEYE,
    /** Camera with radial distortion only. */
    RADIAL,
    /** Equirectangular panorama: x maps to longitude, y to latitude. */
    PANORAMIC,
    /** Camera of a sequencer rig. */
    Sequenceur_Camera
}
