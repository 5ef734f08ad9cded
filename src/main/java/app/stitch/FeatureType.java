package app.stitch;

/**
 * Kind of keypoint detector and descriptor used for matching images.
 */
public enum FeatureType {
    SIFT
}
