package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Cone;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class ShapeBuilder
{
  private static boolean enabled = false;
  private static final String[] strings;

  public static void setEnabled(boolean paramBoolean)
  {
    enabled = paramBoolean;
  }

  public static boolean isEnabled()
  {
    return enabled;
  }

  public static boolean isDisabled()
  {
    return isEnabled() ? false : true;
  }

  public static PropertyStore computeAngleMetrics(Frame2 paramFrame1, Frame2 paramFrame2, Frame2 paramFrame3, Frame2 paramFrame4, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, Document3 paramDocument3)
  {
    if (paramFrame1 == null)
      return null;
    if (paramFrame2 == null)
      return null;
    if (paramFrame3 == null)
      return null;
    if (paramFrame4 == null)
      return null;
    if (paramDocument3 == null)
      return null;
    SpanPair localSpanPair1 = new SpanPair(paramFrame1, paramFrame3, paramDouble1, paramDocument3);
    if ((!localSpanPair1.startValid) || (!localSpanPair1.complete))
      return null;
    SpanPair localSpanPair2 = new SpanPair(paramFrame2, paramFrame4, paramDouble3, paramDocument3);
    if ((!localSpanPair2.startValid) || (!localSpanPair2.complete))
      return null;
    PropertyStore localPropertyStore = new PropertyStore();
    Vector3Double localVector3Double1 = localSpanPair1.endProjection;
    Vector3Double localVector3Double2 = localSpanPair1.secondStartProjection;
    Vector3Double localVector3Double3 = localSpanPair2.secondStartProjection;
    MutablePoint3d localMutablePoint3d = localSpanPair2.secondStart;
    if (Geometry2.dot((Vector3Base) localVector3Double3, (Vector3Base) localVector3Double2) < 0.0D)
    {
      localVector3Double3 = new Vector3Double(localVector3Double3);
      localVector3Double3.negate();
    }
    double d1 = Math.acos(Geometry2.dot((Vector3Base) localVector3Double2, (Vector3Base) localVector3Double3));
    localPropertyStore.put(NameKey.buildKey(
      strings[1], -1, -1, false, false, false, false, false), 
      Double.valueOf(d1));
    double d2 = Math.max(
      Math.abs(localSpanPair1.
      secondPlane.
      signedDistance((Tuple3Distance) localSpanPair2.lowerPoint) + 
      0.5D * paramDouble1), 
      Math.abs(localSpanPair1.
      secondPlane.
      signedDistance((Tuple3Distance) localSpanPair2.upperPoint) + 
      0.5D * paramDouble1));

    localPropertyStore.put(NameKey.buildKey(
      strings[7], -1, -1, false, false, false, false, false), 
      Double.valueOf(d2));
    MutablePoint3d start_a = localSpanPair1.startPoint;

    MutablePoint3d upper_a = localSpanPair1.upperPoint;
    MutablePoint3d lower_a = localSpanPair1.lowerPoint;
    MutablePoint3d start_b = localSpanPair2.startPoint;
    MutablePoint3d upper_b = localSpanPair2.upperPoint;
    MutablePoint3d lower_b = localSpanPair2.lowerPoint;
    MutablePoint3d start_a2nd = localSpanPair1.secondStart;
    MutablePoint3d upper_a_2nd = localSpanPair1.upperSecondPoint;

    MutablePoint3d lower_a_2nd = localSpanPair1.lowerSecondPoint;
    MutablePoint3d start_b2nd = localSpanPair2.secondStart;
    MutablePoint3d upper_b_2nd = localSpanPair2.upperSecondPoint;

    MutablePoint3d lower_b_2nd = localSpanPair2.lowerSecondPoint;
    Frame2 localFrame2 = localSpanPair1.startPlane;

    double d3 = Math.abs(
      localFrame2.planeCoordinate(start_a) - 
      localFrame2.planeCoordinate(start_b));
    double d4 = Math.abs(
      localFrame2.planeCoordinate(start_a2nd) - 
      localFrame2.planeCoordinate(start_b2nd));

    localPropertyStore.put(NameKey.buildKey(
      strings[5], -1, -1, false, false, false, false, false), 
      Double.valueOf(d4 - d3));

    double d5 = Math.abs(
      localFrame2.planeCoordinate(upper_a) - 
      localFrame2.planeCoordinate(upper_b));

    double d6 = Math.abs(
      localFrame2.planeCoordinate(upper_a_2nd) - 
      localFrame2.planeCoordinate(upper_b_2nd));

    localPropertyStore.put(NameKey.buildKey(
      strings[18], -1, -1, false, false, false, false, false), 
      Double.valueOf(d6 - d5));
    double d7 = Math.abs(
      localFrame2.planeCoordinate(lower_a) - 
      localFrame2.planeCoordinate(lower_b));
    double d8 = Math.abs(
      localFrame2.planeCoordinate(lower_a_2nd) - 
      localFrame2.planeCoordinate(lower_b_2nd));

    localPropertyStore.put(NameKey.buildKey(
      strings[16], -1, -1, false, false, false, false, false), 
      Double.valueOf(d8 - d7));
    Vector3Double localVector3Double4 = localSpanPair1.secondPlaneNormal;
    Vector3Double localVector3Double5 = localSpanPair2.secondPlaneNormal;
    Vector3Double localVector3Double6 = new Vector3Double(
      localVector3Double4.x + localVector3Double5.x, 
      localVector3Double4.y + localVector3Double5.y, 
      localVector3Double4.z + localVector3Double5.z);
    localVector3Double6.normalize();
    MutablePoint3d localMutablePoint3d1 = localSpanPair1.secondStart;

    MutablePoint3d localMutablePoint3d2 = localSpanPair1.upperSecondPoint;
    MutablePoint3d localMutablePoint3d3 = localSpanPair1.lowerSecondPoint;
    Vector3Double localVector3Double7 = Geometry2.cross((Tuple3Distance) localSpanPair1.lowerSecondPoint, (Tuple3Distance) localSpanPair2.lowerSecondPoint);
    Vector3Double localVector3Double8 = Geometry2.cross((Tuple3Distance) localSpanPair1.upperSecondPoint, (Tuple3Distance) localSpanPair2.upperSecondPoint);
    double d9 = Geometry2.dot((Vector3Base) localVector3Double7, (Vector3Base) localVector3Double6);
    double d10 = Geometry2.dot((Vector3Base) localVector3Double8, (Vector3Base) localVector3Double6);
    double d11 = Math.max(Math.abs(d9), Math.abs(d10));
    localPropertyStore.put(NameKey.buildKey(
      strings[4], -1, -1, false, false, false, false, false), 
      Double.valueOf(d11));
    return localPropertyStore;
  }

  public static boolean addFaceGeometry(BranchGroup paramBranchGroup, Frame2 paramFrame1, Frame2 paramFrame2, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, GameHost paramGameHost, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, String paramString, boolean paramBoolean6, boolean paramBoolean7, boolean paramBoolean8, int paramInt1, Color paramColor, int paramInt2, String paramString1, int paramInt3)
  {
    boolean bool1 = isEnabled();

    if (paramFrame1 == null)
      return false;
    boolean bool2 = false;
    Colors localColors = Colors.UNSELECTED;
    stateSelection:
    {
      if (paramBoolean7)
      {
        localColors = Colors.SELECTED;
        if (!bool1)
          break stateSelection;
      }
      if (paramBoolean8)
        localColors = Colors.HOVERED;
    }
    String str1 = strings[3];
    if (paramInt1 == 1)
      str1 = strings[0];
    List localList1 = paramFrame1.outline(0.0D, 0.0D, 0.0D, paramDouble1, paramDouble2);
    Color localColor = AppearanceFactory.toColor(GameHost.getStateValue(Colors.UNSELECTED, false, str1, null, paramGameHost));
    if (paramFrame2 != null)
    {
      List localList2 = paramFrame2.outline(0.0D, 0.0D, 0.0D, paramDouble4, paramDouble5);
      if (paramBoolean3)
      {
        GroupFactory.addOutline(paramBranchGroup, localList2, paramColor, paramInt2, str1, paramBoolean5, true, paramGameHost, paramBoolean7, paramBoolean8, false, paramString);

        bool2 = true;
      }
      faceDrawing:
      {
        if (paramBoolean7)
        {
          switch (paramString1.hashCode())
          {
          case 2507666:
            if (!paramString1.equals(strings[6]))
              break;
            if (paramDouble6 != 0.0D)
            {
              List localList3 = paramFrame2.outline(0.0D, 0.0D, 0.0D, paramDouble4, paramDouble6);

              Appearance localAppearance = GameHost.getAppearance(localColors, str1, paramString, false, null, paramColor, paramGameHost, false);

              LineAttributes localLineAttributes = localAppearance.getLineAttributes();
              float f = localLineAttributes != null ? localLineAttributes.getLineWidth() : 3.0F;
              Shape3D localShape3D = 
                GroupFactory.createShape(localList3, true, 
                paramBoolean5, 0.0F, 
                AppearanceFactory.toVectorExact(localColor), f, 1);

              if (localShape3D != null)
                paramBranchGroup.addChild(localShape3D);
              bool2 = true;
              if (bool1)
                break;
            }
            break faceDrawing;
          default:
            break;
          }
          Appearance localAppearance = GameHost.getAppearance(localColors, str1, paramString, false, null, paramColor, paramGameHost, false);

          LineAttributes localLineAttributes = localAppearance.getLineAttributes();
          float f = localLineAttributes != null ? localLineAttributes.getLineWidth() : 3.0F;

          Shape3D localShape3D = GroupFactory.createShape(localList2, true, paramBoolean5, 0.0F, 
            AppearanceFactory.toVectorExact(localColor), f, 0);

          if (localShape3D == null)
            break faceDrawing;
          localShape3D.setCapability(12);

          paramBranchGroup.addChild(localShape3D);
          bool2 = true;
          if (!bool1)
            break faceDrawing;
        }
        Appearance localAppearance = GameHost.getAppearance(localColors, str1, paramString, false, null, paramColor, paramGameHost, paramBoolean6);

        GeometryArray localGeometryArray = GeometryUtil.buildGeometry(localList2);
        Shape3D localShape3D = new Shape3D();
        localShape3D.setCapability(12);

        localShape3D.setPickable(paramBoolean5);
        localShape3D.setAppearance(localAppearance);
        localShape3D.setGeometry(localGeometryArray);
        paramBranchGroup.addChild(localShape3D);
        bool2 = true;
      }
      if (paramBoolean4)
      {
        addPolygon(paramBranchGroup, localList2, localColors, str1, false, true, true, paramString, paramColor, paramGameHost);

        bool2 = true;
      }
    }
    if ((paramBoolean1) && (localList1 != null) && (localList1.size() >= 3))
    {
      if (paramBoolean2)
      {
        addArrowHead(paramBranchGroup, paramGameHost, paramFrame1, 0.3D * (paramDouble1 + paramDouble2) / 2.0D, paramInt3, 
          strings[10], 
          paramColor, paramBoolean7, paramBoolean8, paramString);
      }

      if (paramFrame2 == null)
      {
        Appearance localAppearance = GameHost.getAppearance(localColors, strings[8], paramString, false, null, paramColor, paramGameHost, paramBoolean6);

        GeometryArray localGeometryArray = GeometryUtil.buildGeometry(localList1);
        Shape3D localShape3D = new Shape3D();
        localShape3D.setCapability(12);

        localShape3D.setPickable(paramBoolean5);
        localShape3D.setAppearance(localAppearance);
        localShape3D.setGeometry(localGeometryArray);

        paramBranchGroup.addChild(localShape3D);
      }
      String str2 = strings[11];
      boolean bool3 = false;
      if ((paramBoolean7) || (paramBoolean8))
      {
        str2 = strings[15];
        bool3 = true;
      }
      GroupFactory.addStyledOutline(paramBranchGroup, localList1, paramColor, str2, true, true, 0.0F, bool3, paramGameHost, paramBoolean7, paramBoolean8, false, paramString);

      bool2 = true;
    }
    return bool2;
  }

  public static boolean addPolygon(BranchGroup paramBranchGroup, List<MutablePoint3f> paramList, Colors paramColors, String paramString1, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, String paramString2, Color paramColor, GameHost paramGameHost)
  {
    if (CollectionUtil.isEmpty(paramList))
      return false;

    Appearance localAppearance = GameHost.getAppearance(paramColors, paramString1, paramString2, false, null, paramColor, paramGameHost, false);

    Shape3D localShape3D = MeshBuilder.buildShape(paramList, 0.0D, 0.0D, 0.0D, paramBoolean2, 
      paramBoolean1 ? 
      GameHost.getSelectionColor(paramColors, paramString1, paramColor, localAppearance, paramGameHost) : 
      AppearanceFactory.toVectorExact(AppearanceFactory.toColor(GameHost.getStateValue(Colors.UNSELECTED, false, paramString1, null, paramGameHost))), 
      0.0F, localAppearance, paramBoolean3);

    if (localShape3D != null)
      paramBranchGroup.addChild(localShape3D);
    return true;
  }

  public static boolean addPolygonWithOutline(BranchGroup paramBranchGroup, List<MutablePoint3f> paramList1, List<MutablePoint3f> paramList2, Frame2 paramFrame, GameHost paramGameHost, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, String paramString, boolean paramBoolean6, boolean paramBoolean7, boolean paramBoolean8, int paramInt1, Color paramColor, int paramInt2)
  {
    boolean bool1 = isEnabled();
    boolean bool2 = false;
    Colors localColors = Colors.UNSELECTED;
    stateSelection:
    {
      if (paramBoolean7)
      {
        localColors = Colors.SELECTED;
        if (!bool1)
          break stateSelection;
      }
      if (paramBoolean8)
        localColors = Colors.HOVERED;
    }
    String str1 = strings[14];
    if (paramInt1 == 1)
      str1 = strings[17];
    Color localColor = AppearanceFactory.toColor(GameHost.getStateValue(Colors.UNSELECTED, false, str1, null, paramGameHost));
    if (paramList1 != null)
    {
      if (paramBoolean3)
      {
        GroupFactory.addOutline(paramBranchGroup, paramList1, paramColor, paramInt2, str1, paramBoolean5, true, paramGameHost, paramBoolean7, paramBoolean8, false, paramString);

        bool2 = true;
      }
      faceDrawing:
      {
        if (paramBoolean7)
        {
          Appearance localAppearance = GameHost.getAppearance(localColors, str1, paramString, false, null, paramColor, paramGameHost, false);

          Appearance2.applyColor(localAppearance, localColor);
          LineAttributes localLineAttributes = localAppearance.getLineAttributes();
          float f = localLineAttributes != null ? localLineAttributes.getLineWidth() : 3.0F;

          Shape3D localShape3D = GroupFactory.createShape(paramList1, true, 
            paramBoolean5, 0.0F, 
            AppearanceFactory.toVectorExact(localColor), f, 0);

          if (localShape3D == null)
            break faceDrawing;
          localShape3D.setCapability(12);

          paramBranchGroup.addChild(localShape3D);
          bool2 = true;
          if (!bool1)
            break faceDrawing;
        }
        Appearance localAppearance = GameHost.getAppearance(localColors, str1, paramString, false, null, paramColor, paramGameHost, paramBoolean6);

        Appearance2.applyColor(localAppearance, localColor);
        GeometryArray localGeometryArray = GeometryUtil.buildGeometry(paramList1);
        Shape3D localShape3D = new Shape3D();
        localShape3D.setCapability(12);

        localShape3D.setPickable(paramBoolean5);
        localShape3D.setAppearance(localAppearance);
        localShape3D.setGeometry(localGeometryArray);
        paramBranchGroup.addChild(localShape3D);
        bool2 = true;
      }

      if (paramBoolean4)
      {
        Appearance localAppearance = GameHost.getAppearance(localColors, str1, paramString, false, null, paramColor, paramGameHost, false);

        Appearance2.applyColor(localAppearance, localColor);

        Shape3D localShape3D = MeshBuilder.buildColoredShape(paramList1, 0.0D, 0.0D, 0.0D, true, localColor, 0.0F, 
          localAppearance, paramBoolean5);

        if (localShape3D != null)
          paramBranchGroup.addChild(localShape3D);
        bool2 = true;
      }

    }

    if ((paramBoolean1) && (paramList2 != null) && (paramList2.size() >= 3))
    {
      if ((paramBoolean2) && (paramFrame != null))
      {
        BoundingBox3 localBoundingBox3 = new BoundingBox3();
        Iterator localIterator = paramList2.iterator();
        while (localIterator.hasNext())
        {
          MutablePoint3f localMutablePoint3f = (MutablePoint3f) localIterator.next();
          localBoundingBox3.extend(paramFrame.toLocal(localMutablePoint3f));
        }

        addArrowHead(paramBranchGroup, paramGameHost, paramFrame, 0.3D * (localBoundingBox3.getWidth() + localBoundingBox3.getHeight()) / 2.0D, 1, strings[11], 
          paramColor, paramBoolean7, paramBoolean8, paramString);
      }

      if (paramList1 == null)
      {
        Appearance localAppearance = GameHost.getAppearance(localColors, strings[9], paramString, false, null, paramColor, paramGameHost, paramBoolean6);

        GeometryArray localGeometryArray = GeometryUtil.buildGeometry(paramList2);
        Shape3D localShape3D = new Shape3D();
        localShape3D.setCapability(12);

        localShape3D.setPickable(paramBoolean5);
        localShape3D.setAppearance(localAppearance);
        localShape3D.setGeometry(localGeometryArray);

        paramBranchGroup.addChild(localShape3D);
      }
      String str2 = strings[11];
      boolean bool3 = false;
      if ((paramBoolean7) || (paramBoolean8))
      {
        str2 = strings[12];
        bool3 = true;
      }
      GroupFactory.addStyledOutline(paramBranchGroup, paramList2, paramColor, str2, true, paramBoolean5, 0.0F, bool3, paramGameHost, paramBoolean7, paramBoolean8, false, paramString);

      bool2 = true;
    }
    return bool2;
  }

  public static String lookupString(PropertyStore paramPropertyStore, String paramString)
  {
    String str = (String)paramPropertyStore.getValue(paramString);

    if (str == null)
      str = (String)paramPropertyStore.getValue(strings[13] + paramString);
    return str;
  }

  public static void addArrowHead(BranchGroup paramBranchGroup, GameHost paramGameHost, Frame2 paramFrame, double paramDouble, int paramInt, String paramString1, Color paramColor, boolean paramBoolean1, boolean paramBoolean2, String paramString2)
  {
    try
    {
      if (paramFrame == null)
        return;
      try
      {
        MutablePoint3f localMutablePoint3f1 = paramFrame.getOriginF();

        MutablePoint3f localMutablePoint3f2 = 
          Geometry2.offsetAlongNormal(localMutablePoint3f1, paramFrame.getAxisZ(), paramInt * paramDouble);

        GroupFactory.addLine(paramBranchGroup, localMutablePoint3f1, localMutablePoint3f2, paramColor, paramString1, 
          false, 0.0F, false, paramGameHost, paramBoolean1, paramBoolean2, false, paramString2);

        float f1 = 0.05F * (float)paramDouble;
        Appearance localAppearance = new Appearance();
        Material localMaterial = new Material();

        localMaterial.setDiffuseColor(GameHost.getSelectionColor(Colors.UNSELECTED, paramString1, paramColor, null, paramGameHost));

        localAppearance.setMaterial(localMaterial);
        Cone localCone = new Cone(f1, 4.0F * f1, 1, localAppearance);
        Transform3D localTransform3D = new Transform3D();
        localTransform3D.set(TransformUtil.buildFrameTransform((Tuple3Distance) localMutablePoint3f2, (Vector3Base) paramFrame.getAxisX(), (Vector3Base) paramFrame.getAxisZ(), (Vector3Base) paramFrame.getAxisY()));
        TransformGroup localTransformGroup = new TransformGroup(localTransform3D);
        localTransformGroup.addChild(localCone);
        paramBranchGroup.addChild(localTransformGroup);

      }
      catch (Exception localException)
      {
        String str = "";
        if ((paramGameHost.getDocument() != null) && (paramGameHost.getDocument().getName() != null))
          str = paramGameHost.getDocument().getName();

        Log.LOG.error(
          strings[19] + str + 
          strings[2]);
      }
    }
    catch (RuntimeException localException1)
    {
      throw (RuntimeException) passThrough(localException1);
    }
  }

  public static List<MutablePoint3f> createQuad(Frame2 paramFrame, double paramDouble1, double paramDouble2, double paramDouble3)
  {
    double d = paramDouble1 + 2.0D * paramDouble3;
    ArrayList localArrayList = new ArrayList();
    MutablePoint3d localMutablePoint3d = new MutablePoint3d(-0.5D * d, -0.5D * paramDouble2, 0.0D);
    MutablePoint3f localMutablePoint3f = null;
    if (paramFrame != null)
      localMutablePoint3f = new MutablePoint3f(paramFrame.toWorld(localMutablePoint3d));
    else {
      localMutablePoint3f = new MutablePoint3f(localMutablePoint3d);
    }
    localArrayList.add(localMutablePoint3f);
    localMutablePoint3d = new MutablePoint3d(0.5D * d, -0.5D * paramDouble2, 0.0D);
    localMutablePoint3f = null;
    if (paramFrame != null)
      localMutablePoint3f = new MutablePoint3f(paramFrame.toWorld(localMutablePoint3d));
    else {
      localMutablePoint3f = new MutablePoint3f(localMutablePoint3d);
    }
    localArrayList.add(localMutablePoint3f);
    localMutablePoint3d = new MutablePoint3d(0.5D * d, 0.5D * paramDouble2 + paramDouble3, 0.0D);
    localMutablePoint3f = null;
    if (paramFrame != null)
      localMutablePoint3f = new MutablePoint3f(paramFrame.toWorld(localMutablePoint3d));
    else {
      localMutablePoint3f = new MutablePoint3f(localMutablePoint3d);
    }
    localArrayList.add(localMutablePoint3f);
    localMutablePoint3d = new MutablePoint3d(-0.5D * d, 0.5D * paramDouble2 + paramDouble3, 0.0D);
    localMutablePoint3f = null;
    if (paramFrame != null)
      localMutablePoint3f = new MutablePoint3f(paramFrame.toWorld(localMutablePoint3d));
    else {
      localMutablePoint3f = new MutablePoint3f(localMutablePoint3d);
    }
    localArrayList.add(localMutablePoint3f);
    return localArrayList;
  }

  public static Frame2 createFrameFromQuad(@TypeUseAnnotation List<MutablePoint3f> paramList, double paramDouble)
  {
    Frame2 localFrame2 = null;
    if (paramList.size() <= 3)
      return null;
    MutablePoint3f localMutablePoint3f1 = getFirst(paramList);
    MutablePoint3f localMutablePoint3f2 = getSecond(paramList);
    MutablePoint3f localMutablePoint3f3 = getThird(paramList);
    MutablePoint3f localMutablePoint3f4 = getFourth(paramList);

    Vector3Float localVector3Float1 = Geometry2.normalFromPoints(localMutablePoint3f1, localMutablePoint3f2);

    Vector3Float localVector3Float2 = Geometry2.normalFromPoints(localMutablePoint3f2, localMutablePoint3f3);

    localFrame2 = new Frame2();
    localFrame2.setAxes(localVector3Float1, localVector3Float2, true, true);
    localFrame2.setOriginFloat((Tuple3f) Geometry2.offsetAlongNormal(Geometry2.midpoint(localMutablePoint3f1, localMutablePoint3f3), localVector3Float2, -0.5D * paramDouble));
    return localFrame2;
  }

  public static MutablePoint3f getFirst(@TypeUseAnnotation List<MutablePoint3f> paramList)
  {
    return paramList.get(0);
  }

  public static MutablePoint3f getSecond(@TypeUseAnnotation List<MutablePoint3f> paramList)
  {
    return paramList.get(1);
  }

  public static MutablePoint3f getThird(@TypeUseAnnotation List<MutablePoint3f> paramList)
  {
    return paramList.get(2);
  }

  public static MutablePoint3f getFourth(@TypeUseAnnotation List<MutablePoint3f> paramList)
  {
    return paramList.get(3);
  }

  public static boolean fitQuadFromImage(BufferedImage paramBufferedImage, double paramDouble1, Frame2 paramFrame1, double paramDouble2, Frame2 paramFrame2, List<MutablePoint3f> paramList, double paramDouble3, double paramDouble4, double paramDouble5, MutablePoint2d paramMutablePoint2d1, MutablePoint2d paramMutablePoint2d2)
  {
    List localList = ShapeFilter.sampleBoundary(paramBufferedImage, paramDouble1, paramFrame1, paramDouble2, paramFrame2, paramMutablePoint2d1, paramMutablePoint2d2);

    Frame2 localFrame2 = planeFromPoints(localList, paramFrame1, paramFrame2);
    if (localFrame2 == null)
      return false;
    Frame2 localFrame3 = computeQuadFrame(localFrame2.getNormal(), 
      localFrame2.getOrigin(), paramFrame1.getNormal(), 
      paramList, paramDouble3, paramDouble4, paramDouble5);

    paramFrame2.setFrom(localFrame3);
    return true;
  }

  private static Frame2 planeFromPoints(@TypeUseAnnotation List<MutablePoint3d> paramList, Frame2 paramFrame1, Frame2 paramFrame2)
  {
    int i = Config.PLANE_ITERATIONS;
    boolean bool = true;
    PlaneEstimate localPlaneEstimate = PlaneEstimate.fromPoints(paramList, i, bool);

    if (localPlaneEstimate.error > 1.0E-005D)
      return null;
    double d1 = paramFrame1.localZ(localPlaneEstimate.center);
    MutablePoint3d localMutablePoint3d = paramFrame2.getOrigin();
    double d2 = paramFrame1.localZ(localMutablePoint3d);
    Vector3Double localVector3Double1 = new Vector3Double(0.0D, 0.0D, d1 - d2);

    Vector3Double localVector3Double2 = paramFrame1.rotateVector(localVector3Double1.x, localVector3Double1.y, localVector3Double1.z);

    Frame2 localFrame2 = new Frame2();
    MutablePoint3d localMutablePoint3d1 = localMutablePoint3d;
    localFrame2.setOrigin((Tuple3d) Geometry2.offsetPoint((Tuple3Distance) localMutablePoint3d1, (Vector3Base) localVector3Double2));
    localFrame2.setNormal((Vector3Base) localPlaneEstimate.normal, true);
    return localFrame2;
  }

  public static boolean fitQuadFromImagePredicate(BufferedImage paramBufferedImage, double paramDouble1, Frame2 paramFrame1, Frame2 paramFrame2, List<MutablePoint3f> paramList, double paramDouble2, double paramDouble3, double paramDouble4, @TypeUseAnnotation Predicate<MutablePoint3d> paramPredicate)
  {
    List localList = ShapeFilter.sampleBoundary(paramBufferedImage, paramDouble1, paramFrame1, paramPredicate);

    Frame2 localFrame2 = planeFromPoints(localList, paramFrame1, paramFrame2);
    if (localFrame2 == null)
      return false;
    Frame2 localFrame3 = computeQuadFrame(localFrame2.getNormal(), 
      localFrame2.getOrigin(), paramFrame1.getNormal(), 
      paramList, paramDouble2, paramDouble3, paramDouble4);

    paramFrame2.setFrom(localFrame3);
    return true;
  }

  public static Frame2 computeQuadFrame(Vector3Double paramVector3Double1, MutablePoint3d paramMutablePoint3d1, Vector3Double paramVector3Double2, @TypeUseAnnotation List<MutablePoint3f> paramList, double paramDouble1, double paramDouble2, double paramDouble3)
  {
    MutablePoint3f localMutablePoint3f1 = getFirst(paramList);
    MutablePoint3f localMutablePoint3f2 = getSecond(paramList);
    MutablePoint3f localMutablePoint3f3 = getThird(paramList);
    MutablePoint3f localMutablePoint3f4 = getFourth(paramList);

    MutablePoint3d localMutablePoint3d1 = Geometry2.projectPoint(paramMutablePoint3d1, paramVector3Double1, localMutablePoint3f1, paramVector3Double2);
    MutablePoint3d localMutablePoint3d2 = Geometry2.projectPoint(paramMutablePoint3d1, paramVector3Double1, localMutablePoint3f2, paramVector3Double2);
    MutablePoint3d localMutablePoint3d3 = Geometry2.projectPoint(paramMutablePoint3d1, paramVector3Double1, localMutablePoint3f3, paramVector3Double2);
    MutablePoint3d localMutablePoint3d4 = Geometry2.projectPoint(paramMutablePoint3d1, paramVector3Double1, localMutablePoint3f4, paramVector3Double2);

    Vector3Double localVector3Double1 = Geometry2.vectorBetween(localMutablePoint3d1, localMutablePoint3d2);
    Vector3Double localVector3Double2 = Geometry2.vectorBetween(localMutablePoint3d2, localMutablePoint3d3);
    Frame2 localFrame2 = new Frame2();
    localFrame2.setAxes(localVector3Double1, localVector3Double2, true, true);
    MutablePoint3d localMutablePoint3d5 = paramMutablePoint3d1;

    localFrame2.setOrigin((Tuple3d) localMutablePoint3d5);
    List localList = createQuad(localFrame2, paramDouble1, paramDouble2, paramDouble3);

    paramList.clear();
    paramList.addAll(localList);
    return localFrame2;
  }

  public static List<MutablePoint3f> transformPoints(@TypeUseAnnotation List<MutablePoint3f> paramList, Matrix4Double paramMatrix4Double)
  {
    if ((paramMatrix4Double == null) || (CollectionUtil.isEmpty(paramList)))
      return null;
    ArrayList localArrayList = new ArrayList();
    for (int i = 0; i < paramList.size(); i++)
    {
      MutablePoint3f localMutablePoint3f1 = paramList.get(i);
      MutablePoint3f localMutablePoint3f2 = new MutablePoint3f(localMutablePoint3f1);
      paramMatrix4Double.transform(localMutablePoint3f2);
      localArrayList.add(localMutablePoint3f2);
    }
    return localArrayList;
  }

  private static Exception passThrough(Exception paramException)
  {
    return paramException;
  }

  // decodes the string table
  static
  {
    String[] decoded = new String[20];
    int count = 0;
    setEnabled(false);
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\u0014';
    int position = -1;
    int key = 36;
    boolean secondPass = false;
    if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true)
    {
      position++;
      char[] chars = encoded.substring(position, position + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 105;
          break;
        case 1:
          mask = 15;
          break;
        case 2:
          mask = 66;
          break;
        case 3:
          mask = 57;
          break;
        case 4:
          mask = 60;
          break;
        case 5:
          mask = 42;
          break;
        default:
          mask = 10;
          break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += partLength) < encodedLength)
      {
        partLength = encoded.charAt(position);
        continue;
      }
      if (secondPass)
        break;
      encoded = "";
      encodedLength = "".length();
      partLength = '\u0010';
      position = -1;
      key = 72;
      secondPass = true;
    }
    strings = decoded;
  }
}
