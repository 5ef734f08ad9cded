/*
 * Quad-edge records for a planar subdivision: each edge is four records joined in a rot ring, with
 * sym, two steps round it, as the reversed edge, and dest read from that reversed record. makeEdge
 * creates a lone edge whose two primal records hold the vertices, the static splice, connect,
 * swapEdge and deleteEdge rewire next links, and the orientation and in-circle tests use exact
 * integer arithmetic.
 */
package unnamed;

public class QuadEdge {
    /**
     * rot steps a quarter turn round the edge's four records; next forms the rings that splice
     * rewires.
     */
    private QuadEdge next, rot;
    private Vertex2 vertex;

    public boolean marked = false;

    private QuadEdge(final QuadEdge next, final QuadEdge rot, final Vertex2 vertex) {
        this.next = next;
        this.rot = rot;
        this.vertex = vertex;
    }

    public QuadEdge getNext() {
        return this.next;
    }

    public QuadEdge getRot() {
        return this.rot;
    }

    public Vertex2 getVertex() {
        return this.vertex;
    }

    public void setNext(final QuadEdge next) {
        this.next = next;
    }

    public void setRot(final QuadEdge rot) {
        this.rot = rot;
    }

    public void setVertex(final Vertex2 vertex) {
        this.vertex = vertex;
    }

    public QuadEdge sym() {
        return this.rot.getRot();
    }

    public Vertex2 dest() {
        return this.sym().getVertex();
    }

    public QuadEdge invRot() {
        return this.rot.sym();
    }

    public QuadEdge lPrev() {
        return this.rot.getNext().getRot();
    }

    public QuadEdge rPrev() {
        return this.invRot().getNext().invRot();
    }

    public QuadEdge rNext() {
        return this.invRot().getNext().getRot();
    }

    public QuadEdge symOfNext() {
        return this.getNext().sym();
    }

    // Builds the four linked half-edges of a new edge from o to d.
    public static QuadEdge makeEdge(final Vertex2 o, final Vertex2 d) {
        // ea and ec hold o and d while the dual records eb and ed hold none. Each primal record
        // points next to itself and the dual pair to each other, and the rot ring ea, eb, ec, ed
        // closes on ea, so ea.sym() is ec and dest() gives d.
        QuadEdge ea = new QuadEdge(null, null, o);
        QuadEdge eb = new QuadEdge(null, null, null);
        QuadEdge ec = new QuadEdge(null, null, d);
        QuadEdge ed = new QuadEdge(null, null, null);

        ea.next = ea;
        final String[] strings = ConfigStrings.getStrings();
        ec.next = ec;
        eb.next = ed;
        ed.next = eb;
        ea.rot = eb;
        eb.rot = ec;
        ec.rot = ed;
        ed.rot = ea;
        if (Settings4.getInstances() == null) {
            ConfigStrings.setStrings(new String[2]);
        }
        return ea;
    }

    /**
     * Swaps the next links of a and b and of their dual records; all four are read before any
     * write because alpha and beta are found through next. Calling it twice with the same
     * arguments restores the rings.
     */
    public static void splice(final QuadEdge a, final QuadEdge b) {
        QuadEdge alpha = a.getNext().getRot();
        QuadEdge beta = b.getNext().getRot();

        final QuadEdge t2 = b.getNext();
        final QuadEdge t3 = a.getNext();
        final QuadEdge t4 = beta.getNext();
        QuadEdge t5 = alpha.getNext();
        a.setNext(t2);
        b.setNext(t3);
        alpha.setNext(t4);
        beta.setNext(t5);
    }

    /**
     * New edge from a's destination to b's origin, linked into both rings.
     */
    public static QuadEdge connect(final QuadEdge a, final QuadEdge b) {
        QuadEdge e = makeEdge(a.dest(), b.getVertex());
        splice(e, a.rNext());
        splice(e.sym(), b);
        return e;
    }

    /**
     * Detaches e from its neighbours, relinks it beside the rNext edges of a and b, then moves its
     * ends to a's and b's destinations.
     */
    public static void swapEdge(final QuadEdge e) {
        QuadEdge a = e.lPrev();
        QuadEdge b = e.sym().lPrev();
        splice(e, a);
        splice(e.sym(), b);
        splice(e, a.rNext());
        splice(e.sym(), b.rNext());
        e.vertex = a.dest();
        e.sym().vertex = b.dest();
    }

    /**
     * Splicing each end with its lPrev unlinks the edge; its four records stay joined to one
     * another.
     */
    public static void deleteEdge(final QuadEdge e) {
        splice(e, e.lPrev());
        splice(e.sym(), e.sym().lPrev());
    }

    public static boolean isOnLine(final QuadEdge e, final Vertex2 v) {
        // Exact collinearity: the cross product of v - origin and v - dest is zero, e.g. origin
        // (0,0), dest (2,2), v (1,1) give -1 on both sides.
        if ((v.x - e.getVertex().x) * (v.y - e.dest().y) == (v.y - e.getVertex().y) * (v.x - e.dest().x)) {
            return true;
        }
        return false;
    }

    public static boolean isRightOf(final QuadEdge e, final Vertex2 v) {
        // v is right of e when v, dest and origin turn counterclockwise.
        return isCounterClockwise(v, e.dest(), e.getVertex());
    }

    public static boolean isCounterClockwise(final Vertex2 a, final Vertex2 b, Vertex2 c) {
        // Strictly positive cross product of a - b and b - c; collinear points give false, while
        // (0,0), (1,0), (1,1) give 1 and true.
        if ((a.x - b.x) * (b.y - c.y) > (a.y - b.y) * (b.x - c.x)) {
            return true;
        }
        return false;
    }

    // In-circle test: expands the 4x4 determinant along the row of d.
    public static boolean isInCircle(final Vertex2 a, final Vertex2 b, final Vertex2 c, final Vertex2 d) {
        // Each z term is a squared norm; only a strictly negative expansion returns true, so a
        // zero result returns false.
        long az = a.x * a.x + a.y * a.y;
        final String[] strings = ConfigStrings.getStrings();
        long bz = b.x * b.x + b.y * b.y;
        final String[] guard = strings;
        long cz = c.x * c.x + c.y * c.y;
        long dz = d.x * d.x + d.y * d.y;
        long min = 0L;
        min += dz * determinant3(a.x, a.y, 1, b.x, b.y, 1, c.x, c.y, 1);
        min -= d.x * determinant3(az, a.y, 1, bz, b.y, 1, cz, c.y, 1);
        min += d.y * determinant3(az, a.x, 1, bz, b.x, 1, cz, c.x, 1);
        min -= 1 * determinant3(az, a.x, a.y, bz, b.x, b.y, cz, c.x, c.y);
        if (min < 0) {
            return true;
        }
        if (guard != null) {
            Settings4.setInstances(new Settings4[1]);
        }
        return false;
    }

    /**
     * Expands a row-major 3x3 matrix along its first row.
     */
    private static long determinant3(final long... M) {
        long a = +(M[0] * (M[4] * M[8] - M[5] * M[7]));
        long b = -(M[1] * (M[3] * M[8] - M[5] * M[6]));
        long c = +(M[2] * (M[3] * M[7] - M[4] * M[6]));
        return 0 + a + b + c;
    }
}
