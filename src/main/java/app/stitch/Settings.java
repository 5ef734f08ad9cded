package app.stitch;

import geometry.MutablePoint2f;

public class Settings {
    float scale;
    MutablePoint2f transform;
}
