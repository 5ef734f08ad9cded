package app.stitch;

import java.util.List;

import geometry.Matrix4Double;

interface Filter {
    static Matrix4Double filter(List<ShapeHolder> list, Filter filter) {
        return null;
    }

    boolean isValid();
}
