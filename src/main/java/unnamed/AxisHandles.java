package unnamed;

import java.util.Arrays;

import geometry.Color3Float;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;
import geometry.Vector3Float;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;

public class AxisHandles extends SceneTool {
   private static final double unselectedScale = 0.05000000074505806;
   private static final double selectedScale = 0.20000000298023224;
   private static final String[] labels;

   public static BranchGroup buildHandles(
         Frame2 frame, double base,
         Color3Float xc, Color3Float yc, Color3Float zc,
         boolean useX, boolean useY, boolean useZ,
         Object mesh, GameHost rs) {
      BranchGroup root = new BranchGroup();
      String mode = RenderMode.getCurrent();
      root.setPickable(true);
      root.setCapability(BranchGroup.ALLOW_DETACH);
      final GizmoState st = GizmoState.getInstance();
      MutablePoint3f origin =
            st.getFrame() != null ? st.getFrame().getOriginF() : frame.getOriginF();
      Vector3Float xd = frame.getXVector();
      Vector3Float yd = frame.getYVector();
      Vector3Float zd = frame.getZVector();
      Matrix4 L = TransformUtil.fromBasis(origin, xd, yd, zd);
      Transform3D pose = new Transform3D();
      pose.set(L);
      pose.setScale(new Vector3Double(base, base, base));
      TransformGroup tg = new TransformGroup(pose);
      tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      tg.setCapability(Group.ALLOW_CHILDREN_WRITE);
      
      root.addChild(tg);

      String pick = null;
      if (mesh != null) {
         pick = (String) mesh;
      }
      
      String beamName = labels[3];
      Object beamGeom = GeometryUtil.createGeometry(beamName);
      boolean noHL = true;
      final String yName = labels[13];
      Colors sel = Colors.UNSELECTED;
      double scale = unselectedScale;
      boolean pull;
      if (useY) {
         if (yName.equals(pick)) {
            sel = Colors.SELECTED;
            scale = AxisHandles.selectedScale;
            String spotName = labels[1];
            ConstraintHelper.drawPointAlong(
                  root, origin, yd, AppearanceFactory.whiteColor, spotName, rs, "");
            noHL = false;
            pull = true;
            if (mode == null) {
               sel = Colors.UNSELECTED;
               scale = unselectedScale;
               pull = pick == null || pick.equals("");
            }
         } else {
            sel = Colors.UNSELECTED;
            scale = unselectedScale;
            pull = pick == null || pick.equals("");
         }
         if (pull) {
            Appearance shaft = GameHost.buildAppearance(
                  sel, labels[14], "", false, null,
                  AppearanceFactory.toColor(yc), rs, true);
            Shape3D tube = GeometryUtil.createShape(beamGeom, shaft);
            Transform3D stretch = new Transform3D();
            stretch.setScale(new Vector3Double(1.0, scale, 1.0));
            TransformGroup barT = new TransformGroup(stretch);
            barT.addChild(tube);
            tg.addChild(barT);
            Frame2 up = new Frame2();
            up.setDirection(Geometry2.unitY(), false);
            MutablePoint3f[] ring = MeshBuilder.createDisk(up, 1.0, 64);
            tg.addChild(MeshBuilder.createPrimitive(ring, true, yc, 0.0F, shaft, true));
         }
      }
      
     
      if (useX) {
         String xName = labels[11];
         if (xName.equals(pick)) {
            sel = Colors.SELECTED;
            scale = AxisHandles.selectedScale;
            String spotName = labels[8];
            ConstraintHelper.drawPointAlong(
                  root, origin, xd, AppearanceFactory.whiteColor, spotName, rs, "");
            noHL = false;
            pull = true;
            if (mode == null) {
               sel = Colors.UNSELECTED;
               scale = unselectedScale;
               pull = pick == null || pick.equals("");
            }
         } else {
            sel = Colors.UNSELECTED;
            scale = unselectedScale;
            pull = pick == null || pick.equals("");
         }
         if (pull) {
            Appearance shaft = GameHost.buildAppearance(
                  sel, labels[5], "", false, null,
                  AppearanceFactory.toColor(xc), rs, true);
            Shape3D tube = GeometryUtil.createShape(beamGeom, shaft);
            Transform3D stretch = new Transform3D();
            stretch.rotZ(Math.PI / 2.0);
            stretch.setScale(new Vector3Double(1.0, scale, 1.0));
            TransformGroup barT = new TransformGroup(stretch);
            barT.addChild(tube);
            tg.addChild(barT);
            Frame2 up = new Frame2();
            up.setDirection(Geometry2.unitX(), false);
            MutablePoint3f[] ring = MeshBuilder.createDisk(up, 1.0, 64);
            tg.addChild(MeshBuilder.createPrimitive(ring, true, xc, 0.0F, shaft, true));
         }
      }
      
      
      if (useZ) {
         String zName = labels[12];
         if (zName.equals(pick)) {
            sel = Colors.SELECTED;
            scale = AxisHandles.selectedScale;
            String spotName = labels[2];
            ConstraintHelper.drawPointAlong(
                  root, origin, zd, AppearanceFactory.whiteColor, spotName, rs, "");
            noHL = false;
            pull = true;
            if (mode == null) {
               sel = Colors.UNSELECTED;
               scale = unselectedScale;
               pull = pick == null || pick.equals("");
            }
         } else {
            sel = Colors.UNSELECTED;
            scale = unselectedScale;
            pull = pick == null || pick.equals("");
         }
         if (pull) {
            Appearance shaft = GameHost.buildAppearance(
                  sel, labels[5], "", false, null,
                  AppearanceFactory.toColor(zc), rs, true);
            Shape3D tube = GeometryUtil.createShape(beamGeom, shaft);
            Transform3D stretch = new Transform3D();
            stretch.rotX(Math.PI / 2.0);
            stretch.setScale(new Vector3Double(1.0, scale, 1.0));
            TransformGroup barT = new TransformGroup(stretch);
            barT.addChild(tube);
            tg.addChild(barT);
            Frame2 z = new Frame2();
            z.setDirection(Geometry2.unitZ(), false);
            MutablePoint3f[] ring = MeshBuilder.createDisk(z, 1.0, 64);
            tg.addChild(MeshBuilder.createPrimitive(ring, true, zc, 0.0F, shaft, true));
         }
      }
      
      
      if (noHL) {
         sel = Colors.SELECTED;
         String tailName = labels[0];
         Appearance tail = GameHost.buildAppearance(
               sel, tailName, "", false, null,
               AppearanceFactory.whiteColor, rs, true);

         TransparencyAttributes trA = new TransparencyAttributes();
         trA.setTransparencyMode(TransparencyAttributes.FASTEST);
         trA.setTransparency(0.6f);
         tail.setTransparencyAttributes(trA);

         Shape3D cShape = new Shape3D();
         String coneName = labels[9];
         Object coneGeom = GeometryUtil.createGeometry(coneName);
         GeometryUtil.setGeometry(cShape, coneGeom);
         cShape.setAppearance(tail);

         Transform3D cT = new Transform3D();
         cT.setScale(new Vector3Double(0.99, 0.99, 0.99));
         TransformGroup cTG = new TransformGroup(cT);
         cTG.addChild(cShape);
         tg.addChild(cTG);
      }
      return root;
   }

   @Override
   public Matrix4Double buildShape(
         GizmoState s,
         GameHost rs,
         MutablePoint2d dOld, MutablePoint2d dNew,
         boolean useX, boolean useY, boolean useZ) {
      Matrix4Double m = new Matrix4Double();
      m.setIdentity();
      if (s == null || !s.enabled) {
         return m;
      }
      if (rs == null) {
         return m;
      }
      RangeSpec node = createNode(
            s.getFrame(), s.context, getPixelScale(rs),
            rs, dOld, dNew, useX, useY, useZ);
      if (node == null) {
         return m;
      }

      s.pickedName = node.getName();
      if (node.getSource() != null && node.getStart() != null) {
         Frame2 frame = new Frame2();
         frame.setOrigin(node.getEnd());
         frame.setDirection(node.getSource(), false);
         ViewBounds vw = new ViewBounds(rs, dNew, dOld, s.context);
         MutablePoint3d p1 = vw.lowerPoint;
         Vector3Double d1 = vw.lowerBox;
         GizmoState t = computeRotation(frame, node.getStart(), p1, d1, 0.0);
         s.startPoint = t.startPoint;
         s.endPoint = t.endPoint;
         s.pivot = t.pivot;
         s.axisVector = t.axisVector;
         s.angle = t.angle;
         m = t.getMatrix();
      }
      s.setMatrix(m);
      return m;
   }

   @Override
   public RangeSpec createNode(
         Frame2 frame, PathKey d3,
         float size, GameHost rs,
         MutablePoint2d dOld, MutablePoint2d dNew,
         boolean useX, boolean useY, boolean useZ) {
      MutablePoint3f pivot = frame.getOriginF();
      String mode = RenderMode.getCurrent();
      ViewBounds vw = new ViewBounds(rs, dNew, dOld, d3);
      MutablePoint3d p1 = vw.lowerPoint;
      MutablePoint3d p2 = vw.upperPoint;
      MutablePoint3d o2 = Geometry2.offsetAlong(p2, vw.upperBox);
      Vector3Float hx;
      MutablePoint3d hit = null;
      String name = null;

      MutablePoint3d O1 = new MutablePoint3d(pivot);
      Vector3Double x1 = frame.getXDirection();
      Vector3Double y1 = frame.getYDirection();
      Vector3Double z1 = frame.getZDirection();

      double eps = 0.05;

      double front = selectedScale * getPixelScale(rs);
      double pixelScale = getPixelScale(rs);
      MutablePoint3d zHit = ProjectionMath.intersectAxis(
            O1, z1, pixelScale, front, p2, o2, false, eps);
      MutablePoint3d yHit = ProjectionMath.intersectAxis(
            O1, y1, pixelScale, front, p2, o2, false, eps);
      MutablePoint3d xHit = ProjectionMath.intersectAxis(
            O1, x1, pixelScale, front, p2, o2, false, eps);
      hx = null;

      double bestD2 = Double.POSITIVE_INFINITY;

      if (zHit != null && useZ) {
         double d2 = Geometry2.distanceBetween(p1, zHit);
         if (d2 < bestD2) {
            hx = frame.getZVector();
            hit = zHit;
            bestD2 = d2;
            name = labels[7];
         }
      }
       
      if (yHit != null && useY) {
         double d2 = Geometry2.distanceBetween(p1, yHit);
         if (d2 < bestD2) {
            hx = frame.getYVector();
            hit = yHit;
            bestD2 = d2;
            name = labels[10];
         }
      }
      
      if (xHit != null && useX) {
         double d2 = Geometry2.distanceBetween(p1, xHit);
         if (d2 < bestD2) {
            hx = frame.getXVector();
            hit = xHit;
            bestD2 = d2;
            name = labels[4];
         }
      }
      if (name == null) {
         return null;
      }

      if (Viewport2.debugEnabled) {
         Log.LOG.debug(labels[6] + name);
      }
      RangeSpec spec = new RangeSpec(name, hx, hit, O1, bestD2);
      if (mode == null) {
         Settings4.reset(new Settings4[1]);
      }
      return spec;
   }

   @Override
   public void updateTarget(
         Document2 node, Vector3Double dir, double angle, GizmoState gizmoState) {
      gizmoState.angle = angle;
      MutablePoint3d pivot = new MutablePoint3d(node.getPosition());
      Vector3Float axis = new Vector3Float(dir);
      gizmoState.setMatrix(
            TransformUtil.rotationAboutAxis(new Vector3Double(axis), gizmoState.angle, pivot));
      gizmoState.startPoint = pivot;
      gizmoState.endPoint = pivot;
      gizmoState.pivot = null;
      gizmoState.axisVector = new Vector3Double(axis);
   }

   public static GizmoState computeRotation(
         Frame2 f,
         MutablePoint3d pFront, MutablePoint3d p1,
         Vector3Double dTo, double snapDeg) {
      GizmoState gizmoState = new GizmoState();
      MutablePoint3f origin = f.getOriginF();
      Vector3Float zv = f.getZVector();
      MutablePoint3d nearLocal = f.toLocal(pFront);
      String mode = RenderMode.getCurrent();
      MutablePoint3d pBasis = new MutablePoint3d(
            f.pointAt(nearLocal.x, nearLocal.y, 0.0));
      Vector3Double v0 = Geometry2.directionFrom(
            origin, Geometry2.projectOntoPlane(origin, zv, p1, dTo));
      Vector3Double v1 = Geometry2.directionFrom(origin, pBasis);
      Vector3Double v2 = Geometry2.crossProduct(zv, v1);
      double dd = Geometry2.dotProduct(v0, v1);
      double ds = Geometry2.dotProduct(v0, v2);
      MutablePoint3d pOut = Geometry2.offsetAlong(origin, v0);
      double a = Math.acos(Math.max(-1.0, Math.min(1.0, dd)));
      if (!(ds > 0.0)) {
         a = -a;
      }
      if (snapDeg != 0.0) {
         a = Math.round(a / snapDeg) * snapDeg;
      }
      Matrix4Double m = TransformUtil.rotationAbout(zv, a, origin);
      gizmoState.startPoint = pBasis;
      gizmoState.endPoint = pOut;
      gizmoState.pivot = null;
      gizmoState.axisVector = new Vector3Double(zv);
      gizmoState.angle = a;
      gizmoState.setMatrix(m);
      String zname = 
            labels[7];
      gizmoState.pickedName = zname;
      gizmoState.setFrame(f);
      if (Settings4.current() == null) {
          RenderMode.setCurrent("");
      }
      return gizmoState;
   }

   static {
      // Builds the label table by XOR-decoding length-prefixed chunks of two data strings, each with its own key.
      String[] ts = new String[15];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunk = '\u0011';
      int pos = -1;
      int key = 73;
      boolean secondPart = false;
      if (data.isEmpty()) Arrays.fill(ts, ""); else while (true) {
         pos++;
         char[] dca = data.substring(pos, pos + chunk).toCharArray();
         int i = 0;
         do {
            int k;
            switch (i % 7) {
            case 0: k = 4; break;
            case 1: k = 22; break;
            case 2: k = 76; break;
            case 3: k = 12; break;
            case 4: k = 26; break;
            case 5: k = 17; break;
            default: k = 104;
            }
            dca[i] = (char) (dca[i] ^ (key ^ k));
            i++;
         } while (i < dca.length);
         ts[count++] = new String(dca).intern();
         if ((pos += chunk) < dataLength) {
            chunk = data.charAt(pos);
            continue;
         }
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = "".length();
         chunk = '\u0006';
         pos = -1;
         key = 23;
         secondPart = true;
      }
      labels = ts;
   }

}
