package app.benchmark;

/**
 * Data types of OpenCL buffers, with the byte size of one component, followed by the
 * input/output kinds handed to the stitching tool (which have no component size).
 */
public enum CLConstants {
    CL_VOID(0),
    CL_BOOL(1),
    CL_UCHAR(1),
    CL_CHAR(1),
    CL_USHORT(2),
    CL_SHORT(2),
    CL_UINT(4),
    CL_INT(4),
    CL_ULONG(8),
    CL_LONG(8),
    CL_FLOAT(4),
    CL_DOUBLE(8),
    /** Raw bytes of a struct: one byte per component. */
    CL_STRUCT(1),
    FOLDER(0),
    STITCHED_UHD_FOLDER(0),
    SINGLE_IMAGE(0);

    private final int size;

    CLConstants(int size) {
        this.size = size;
    }

    /** Size in bytes of one component of this type. */
    public int getSize() {
        return size;
    }

    /** The OpenCL C name of the type ({@code CL_UINT} gives {@code uint}). */
    public String getName() {
        String name = name();
        return name.startsWith("CL_") ? name.substring(3).toLowerCase() : name.toLowerCase();
    }
}
