package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;

import annotations2.TypeUseMarker;

import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public class ImportanceBehavior extends BaseBehavior implements NodeFactory<BranchGroup>{

    private CullingMode boundingMode = Mapper.defaultCullingMode();
    private Vector3Double centre;
    protected final MutablePoint3d lookAtPoint;
    private double halfAngleCos;
    private double halfAngleTan;
    private Matrix4Double viewTransform;
    private double extent;
    protected MutablePoint2d boundingSize;
    private final Predicate<SpatialTile> filter;
    private PerspectiveFrustum adjustedFrustum;
    private final PerspectiveFrustum sourceFrustum;
    private double spread;
    private static double sensitivity = 0;
    private static boolean enabled = true;
    private static final boolean DEBUG = false;
    private static final double DEFAULT_WEIGHT = 0.85;
    private static final boolean TRACE = false;
    private static double lowerBound = 0.4;
    private static double upperBound = 0.6;
    private static final Vector3Double NEG_Z_AXIS = new Vector3Double(0, 0, -1);
    private static final MutablePoint3d POS_Z_POINT = new MutablePoint3d(0, 0, 1);
    private static final MutablePoint3d ZERO_POINT = new MutablePoint3d();
    private static final String[] MESSAGES;

    // Decodes the message table used for logging.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0005';
        int offset = -1;
        int key = 103;
        boolean secondBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\f';
            offset = -1;
            key = 19;
            secondBlock = true;
        }
        MESSAGES = decoded;
    }

    @Override
    public CullingMode getBoundingMode() {
        return boundingMode;
    }

    public static double getSensitivity() {
        return sensitivity;
    }

    public static void setSensitivity(double ratio) {
        sensitivity = ratio;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        ImportanceBehavior.enabled = enabled;
    }

    @Override
    public MutablePoint2d getBoundingSize() {
        return boundingSize;
    }

    public static void setBias(double bias){
        lowerBound = 0.5 - MathUtil.clamp(bias, 0.0, 1.0) / 2.0;
        upperBound = 1.0 - lowerBound;
    }

    /** The bias set by {@link #setBias(double)}. */
    public static double getBias(){
        return 2.0 * (0.5 - lowerBound);
    }

    public static double getRange(){
        return upperBound - lowerBound;
    }

    public ImportanceBehavior(PerspectiveFrustum f, PathKey key, double b, DefaultValues v,
                              CullingMode boundingMode, Predicate<SpatialTile> filter){
        this(f, key, b, Mapper.defaultSpread(), filter, boundingMode);
    }

    public ImportanceBehavior(PerspectiveFrustum f, PathKey key, double b, double spread,
                              Predicate<SpatialTile> filter, CullingMode boundingMode){
        super(f.getEye(), key, b);
        this.boundingMode = boundingMode;
        this.spread = spread;
        this.filter = filter == null ? (t) -> false : filter;
        this.centre = new Vector3Double(f.getForward());
        this.sourceFrustum = f;
        setActive(false);
        lookAtPoint = Geometry2.offsetPoint(origin, centre, 5.0);
    }

    @Override
    public Class<? extends Node> getNodeType() {
        return BranchGroup.class;
    }

    @Override
    public BranchGroup createNode() {
        BranchGroup branchGroup = new BranchGroup();
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchGroup.addChild(adjustedFrustum.createNode());
        branchGroup.addChild(sourceFrustum.createNode());
        return branchGroup;
    }

    @Override
    public void attachNode(BranchGroup node) {
        if(node.numChildren() != 2 || !(node.getChild(0) instanceof BranchGroup)
                || !(node.getChild(1) instanceof BranchGroup)){
            node.removeAllChildren();
            node.addChild(adjustedFrustum.createNode());
            node.addChild(sourceFrustum.createNode());
            return;
        }
        adjustedFrustum.updateNode((BranchGroup) node.getChild(0));
        sourceFrustum.updateNode((BranchGroup) node.getChild(1));
    }

    @Override
    public synchronized void setActive(boolean active) {
        super.setActive(active);
        if(active) Log.LOG.error(MESSAGES[2] + active);
        PerspectiveFrustum sourceFrustum = this.sourceFrustum;
        MutablePoint3d eye = sourceFrustum.getEye();
        eye = Geometry2.rotateAround(eye, centre,
                active ? getSensitivity() : -getSensitivity());
        Vector3Double up = sourceFrustum.getUp();
        MutablePoint2d sourceAngle = sourceFrustum.getFov();
        double x = sourceAngle.x / 2;
        double y = sourceAngle.y / 2;
        double MAX_FRUSTUM_ANGLE = 1.3962634015954636;
        x = Math.min((1 + spread) * x, MAX_FRUSTUM_ANGLE);
        y = Math.min((1 + spread) * y, MAX_FRUSTUM_ANGLE);
        double sourceWidth = Math.tan(sourceAngle.x * 0.5);
        double sourceHeight = Math.tan(sourceAngle.y * 0.5);
        double sumSquares = sourceAngle.x * sourceAngle.x;
        double b = sourceAngle.y * sourceAngle.y;
        sumSquares += b;
        double sourceExtent = Math.sqrt(sumSquares);
        if(isEnabled()){
            double area = sourceWidth * sourceHeight;
            double delta = area * spread;
            if(active){
                delta = area * -0.2;
            }
            double signum = Math.signum(delta) * Math.sqrt(Math.abs(delta));
            double newX = Math.atan(Math.abs(sourceWidth + signum));
            newX = MathUtil.clamp(newX, 0.01, MAX_FRUSTUM_ANGLE);
            double newY = Math.atan(Math.abs(sourceHeight + signum));
            newY = MathUtil.clamp(newY, 0.01, MAX_FRUSTUM_ANGLE);
            adjustedFrustum = new PerspectiveFrustum(eye, sourceFrustum.getForward(),
                    sourceFrustum.getUp(), newX, newY, sourceFrustum.getNearDist(),
                    sourceFrustum.getFarDist());
        }
        else {
            adjustedFrustum = new PerspectiveFrustum(eye, sourceFrustum.getForward(),
                    sourceFrustum.getUp(), x, y, sourceFrustum.getNearDist(),
                    sourceFrustum.getFarDist());
        }
        boundingSize = adjustedFrustum.getFov();
        double fx = boundingSize.x * boundingSize.x;
        double fy = boundingSize.y * boundingSize.y;
        double extent = Math.sqrt(fx + fy);
        halfAngleCos = Math.cos(extent / 2);
        halfAngleTan = Math.tan(extent / 2);
        viewTransform = Geometry2.buildTransform(eye, up, centre);
    }

    @Override
    public Mapper copyWith(DefaultValues v, CullingMode mode) {
        if(sourceFrustum == null){
            return null;
        }
        return new ImportanceBehavior(sourceFrustum, getKey(), radius, v, mode, filter);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ImportanceBehavior other){
            return adjustedFrustum.equals(other.adjustedFrustum)
                    && sourceFrustum.equals(other.sourceFrustum)
                    && boundingMode == other.boundingMode
                    && super.equals(o);
        }
        return super.equals(o);
    }

    @Override
    public double applyAsDouble(Node3 node) {
        SpatialTile t = (SpatialTile) node;
        boolean includeListed = true;
        List<Long> ids = MathUtil.asList(new Long[]{});
        if(!ids.isEmpty() && !ids.contains(t.getId())){
            return 0;
        }
        if(!ids.isEmpty() && includeListed){
            return 1;
        }
        BoundingBox2 s = t.getStats(true);
        if(!BoundingBox2.isValid(s)){
            return 0.0;
        }
        if(depthLimited){
            int maxLevel = ((Bounds2) (t.getContext())).maxDepth() - 1;
            if(node.getLevel() > maxLevel){
                return 0;
            }
        }
        double val = 0.0;
        double range = getRange();
        switch(boundingMode){
            case BOUNDING_SPHERE_CENTRIC: {
                if(!adjustedFrustum.intersectsSphere(s.getCentre(), s.getRadius())){
                    val = 0;
                }
                else if(s.intersects(origin, (Matrix4Double) null)){
                    val = 1;
                }
                else{
                    SphereInfo info = sphereInfo(origin, t, centre);
                    if(info.nearDistance() < 0){
                        val = 0;
                    }
                    else{
                        val = Math.min(info.apparentSize() /(15 * radius), 1);
                    }
                }
            }
            break;
            case BOUNDING_SPHERE_INTERSECTS_FRUSTUM: {
                double r = s.getRadius();
                if(!adjustedFrustum.intersectsSphere(s.getCentre(), r)){
                    val = 0.0;
                    break;
                }
                if(adjustedFrustum.intersectsSphere(s.getCentre(), r)) {
                    val = 1;
                    break;
                }
                val = 0.5;

            }
            break;
            case HYBRID: {
                MutablePoint3d centre = new MutablePoint3d(s.getCentre());
                t.getStats(false);
                if(adjustedFrustum.classify(s) == Containment.EXCLUDED){
                    val = 0.0;
                    break;
                }
                viewTransform.transform(centre);
                Vector3Double sphereCentreVector = new Vector3Double(centre);
                double sphereCentreDistance = sphereCentreVector.length();
                sphereCentreVector.normalize();
                double sphereFraction = s.getSize() / 2;
                if(centre.z > 0 && sphereCentreDistance > sphereFraction){
                    return 0;
                }
                if (sphereCentreDistance < Config.minLength){
                    sphereCentreDistance = Config.minLength;
                }
                if(sphereCentreDistance - sphereFraction < 0){
                    val = sphereFraction / sphereCentreDistance;
                    break;
                }
                MutablePoint3d aux = Geometry2.projectPoint(centre, POS_Z_POINT, NEG_Z_AXIS, ZERO_POINT);
                double sphereSolidAngleRatio = sphereFraction / sphereCentreDistance;
                BoundingBox3 approximateProjection = new BoundingBox3();
                approximateProjection.extend(aux);
                approximateProjection.expand(sphereSolidAngleRatio);

                double overlap = BoundingBox3.overlapArea(approximateProjection, adjustedFrustum.getNearFace());
                double projectionArea = approximateProjection.getArea();
                val = MathUtil.lerp(overlap / projectionArea, overlap / (projectionArea + extent - overlap), range);
            }
            break;
            case EINSTEIN: {
                if(!adjustedFrustum.intersectsSphere(s.getCentre(), s.getRadius())){
                    val = 0;
                    Log.LOG.error(t.getId() + MESSAGES[4]);
                    break;
                }
                SphereInfo info = sphereInfo(origin, t, centre);
                double near = info.nearDistance();
                if (info.farDistance() < 0){
                    val = 0;
                    break;
                }
                if (near < 0){
                    val = 1;
                    break;
                }
                double size = info.apparentSize();
                double depth = t.getDepth();
                double limited = size > 0.01 ? 0.01 : size;
                int capacity = t.getCapacity();
                double delta = depth * limited * limited / (capacity * capacity * capacity);
                if(delta > 1){
                    Log.LOG.debug(MESSAGES[0] + t.getId() + MESSAGES[3] + delta);
                }
                val = Math.min(delta, 1);
            }
            break;
            case PROJECT_BB_BERNARD: {
                if(!adjustedFrustum.intersectsSphere(s.getCentre(), s.getRadius())){
                    val = 0;
                }
                else if(s.intersects(origin, (Matrix4Double) null)){
                    val = 1;
                }
                else{
                    BoundingBox3 p =  new BoundingBox3();
                    if(!adjustedFrustum.projectBounds(s, p)){
                        double size = t.getSize();
                        double depth = t.getDepth();
                        double limited = size > 0.05f ? 0.05f : size;
                        int capacity = t.getCapacity();
                        double delta = 1000 * (depth * limited * limited) / (capacity * capacity * capacity);
                        if(delta > 1){
                            Log.LOG.debug(MESSAGES[5] + t.getId() + MESSAGES[1] + delta);
                        }
                        val = Math.min(delta, 1);
                    }
                    else {
                        if(BoundingBox3.isUsable(p)){
                            double area = p.getArea();
                            double target = area / adjustedFrustum.getFarArea();
                            if(target > 0.5 )
                                val = 0.9;
                            else if(target < 0.00001)
                                val = 0.1;
                            else
                                val = 0.1 + (0.9 - 0.1) * (target - 0.00001) / (0.5 - 0.00001);
                            val = val > 1 ? 1 : val;
                        }
                        else
                            val = 0.0;
                    }
                }
            }
            break;
            case PROJECT_BB: {
                MutablePoint3d centre = s.getCentre();
                Containment containment = adjustedFrustum.classify(s);
                if(containment == Containment.EXCLUDED || containment == Containment.UNKNOWN){
                    return 0;
                }
                MutablePoint3d viewCentre = s.getCentre();
                viewTransform.transform(viewCentre);
                double halfSize = s.getHeight() / 2;
                if(viewCentre.z > -1 - halfSize){
                    return 0;
                }
                MutablePoint3d p =  new MutablePoint3d();
                BoundingBox3 bounds = new BoundingBox3();
                s.corners(p).forEach((corner) -> {
                    viewTransform.transform(corner);
                    rotateToViewSpace(corner);
                    bounds.extend(corner.x, corner.y);
                });
                val = (BoundingBox3.intersection(bounds, adjustedFrustum.getNearFace()).getArea() / extent) / 0.1 * range;
                val += (1 - (Geometry2.distance((Tuple3Base) lookAtPoint, (Tuple3Base) centre) - halfSize) / 5) * (1 - range);
            }
            break;
            case INTERSECTS_FRUSTUM_ADAPTIVE: {
                Containment containment = adjustedFrustum.classify(s);
                if(containment == Containment.EXCLUDED || containment == Containment.UNKNOWN){
                    val = 0;
                    break;
                }

                if(s.intersects(lookAtPoint, (Matrix4Double) null)){
                    val = 1;
                    break;
                }
                double h = s.getRadius();
                double d = Geometry2.distanceSquared((Tuple3Distance) s.getCentre(), (Tuple3Distance) origin);
                double ratio = h / (Math.sqrt(d) - h);
                double MIN_R = 0.05;
                double MAX_R = 0.5;
                ratio = Math.max((ratio - MIN_R) / (MAX_R - MIN_R), 0);
                ratio = Math.min(ratio, 1);
                if(containment == Containment.INCLUDED){
                    val = lowerBound + ratio * (0.99999 - lowerBound);
                }
                else if(containment == Containment.EXCLUDED || containment == Containment.UNKNOWN){
                    val = 0;
                }
                else {
                    val = 0 + ratio * (upperBound - 0);
                }
            }
            break;
            case BOUNDING_BOX_INTERSECTS_FRUSTUM:
            case EYE_BASED:
            case DEFAULT:
            default: {
                if(adjustedFrustum.intersects(s)) {
                    val = 1.0;
                }
                else {
                    val = 0;
                }
            }
            break;
            case CLOSE_TO_PIXEL: {
                MutablePoint3d sphereCentre = new MutablePoint3d(s.getCentre());
                BoundingBox2 tile2 = t.getStats(false);
                if (adjustedFrustum.classify(s) == Containment.EXCLUDED) {
                    val = 0.0;
                    break;
                }
                viewTransform.transform(sphereCentre);
                Vector3Double sphereDirection = new Vector3Double(sphereCentre);
                double sphereDistance = sphereDirection.length();
                sphereDirection.normalize();
                double boundingSphereRadius = s.getSize() / 2;
                if (sphereCentre.z > 0 && sphereDistance > boundingSphereRadius) {
                    return 0;
                }
                if (sphereDistance < Config.minLength){
                    sphereDistance = Config.minLength;
                }
                double desiredSize = tile2.getSize() / t.getCapacity();
                double density = desiredSize / sphereDistance;
                if (density < radius) {
                    val = 0.8 + 0.2*density/radius;
                }
                else {
                    val = radius / density ;
                }
            }
            break;
            case LEGACY: {
                MutablePoint3d centre = new MutablePoint3d(s.getCentre());
                double boundingSphereRadius = s.getRadius();
                viewTransform.transform(centre);
                Vector3Double sphereCentreVector = new Vector3Double(centre);
                double sphereCentreDistance = sphereCentreVector.length();
                sphereCentreVector.normalize();
                if(centre.z > 0 && sphereCentreDistance > boundingSphereRadius){
                    return 0;
                }
                if (sphereCentreDistance < Config.minLength){
                    sphereCentreDistance = Config.minLength;
                }
                rotateToViewSpace(centre);
                double sphereSolidAngleRatio = boundingSphereRadius / sphereCentreDistance;
                double einsteinVal = 0.1 * Geometry2.dot((Vector3Base) sphereCentreVector, (Vector3Base) NEG_Z_AXIS);
                double radialVal = 0.05 * (1 - MathUtil.clamp(sphereCentreDistance / 25, 0, 1));
                BoundingBox3 approximateProjection = new BoundingBox3();
                approximateProjection.extend(centre.x, centre.y);
                approximateProjection.expand(sphereSolidAngleRatio);
                double overlap = BoundingBox3.overlapArea(approximateProjection, adjustedFrustum.getNearFace());
                val = einsteinVal + radialVal + 0.7999999999999999 *
                        overlap / (approximateProjection.getArea() + extent - overlap);
                if(filter.test(t)){
                    val += 0.05;
                }
            }
            break;
        }
        return MathUtil.clamp(val, 0, 1);
    }

    private void rotateToViewSpace(MutablePoint3d corner) {
        Geometry2.transformInto(corner.x, corner.y, corner.z,
                0, 0, -1,
                0, 0, 1,
                0, 0, 0,
                corner);
    }

    @Override
    public boolean test(Node3 node) {
        return accepts(node) && super.test(node);
    }

    @Override
    protected boolean accepts(Node3 node) {
        SphereInfo aux = sphereInfo(origin, node, centre);
        if(aux.farDistance() < 0){
            return false;
        }
        if(aux.nearDistance() < 0){
            return true;
        }
        double rij = aux.apparentSize();
        return rij >= radius;
    }

    @Override
    @TypeUseMarker
    public SamplePoint samplePoint(Node3 node){
        SamplePoint p = super.samplePoint(node);
        if(p == null || p.weight == 0){
            return null;
        }
        return p;
    }

    @Override
    public Mapper copyWithTransform(PathKey key, Matrix4Double matrix4Double) {
        Matrix4Double transform = AppContext3.current().getTransform(getKey(), key);
        transform = TransformUtil.concat(new Matrix4Double[]{matrix4Double, transform});
        PerspectiveFrustum perspectiveFrustum = new PerspectiveFrustum(adjustedFrustum, transform);
        return new ImportanceBehavior(perspectiveFrustum,
                key, radius, spread, filter, boundingMode);
    }

}
