/*
 * Builds an always-on-top Swing window that lets the user adjust a camera key's node with up to
 * six range sliders and an optional time slider, then pushes the resulting transform onto the node
 * and, recursively, onto its child keys. The constructor lays out a main panel that holds a
 * position panel with the node name and two reset buttons, a range panel filled by createSlider,
 * and a time panel. Slider listeners are handed this frame. resetSliders zeroes offset and
 * rotation, recentres the sliders and calls applyTransform. applyTransform builds a matrix from
 * offset, rotation and scale, sets it on the node and walks the children through applyToNodes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;
import net.miginfocom.swing.MigLayout;

public class ParameterFrame extends JFrame
{

  private JPanel contentPanel;

  /**
   * Controller obtained from the MainFrame6 passed to the constructor.
   */
  Document5 document;

  CameraKey cameraKey;

  /**
   * Translation that applyTransform turns into the node matrix; resetSliders sets it back to zero.
   */
  Vector3Double offset = new Vector3Double();

  /**
   * The six initialValue fields record a slider's starting midpoint when its range name matches
   * one of six entries of the strings table.
   */
  double initialValue1 = 0;

  double initialValue2 = 0;

  double initialValue3 = 0;

  /**
   * Scale factors passed straight into TransformUtil.createTransform by applyTransform.
   */
  Vector3Double scale = GeometryDefaults.getScale();

  double rotation = 0;

  double initialValue4 = 0;

  double initialValue5 = 0;

  double initialValue6 = 0;

  private JPanel mainPanel;

  private JPanel positionPanel;

  private JPanel rangePanel;

  private JPanel timePanel;

  private JSlider sliderA;

  private JSlider sliderB;

  private JSlider sliderC;

  private JSlider sliderD;

  private JSlider sliderE;

  private JSlider sliderF;

  private JSlider timeSlider;

  /**
   * A null cameraKey returns before any window setup, and a key without a node returns after only
   * the content pane is configured.
   */
  public ParameterFrame( MainFrame6 document1, CameraKey cameraKey )
  {

    if ( cameraKey == null )
    {
      return;
    }

    setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
    setBounds( 100, 100, 700, 300 );
    setPreferredSize( new Dimension( 700, 700 ) );

    contentPanel = new JPanel();
    contentPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
    setContentPane( contentPanel );
    contentPanel.setLayout( new MigLayout( "", strings[6], strings[29] ) );
    setAlwaysOnTop( true );

    document = document1.getController();
    this.cameraKey = cameraKey;
    Category3 node = this.cameraKey.getNode();

    if ( node == null )
    {
      return;
    }

    if ( this.cameraKey == null )
    {
      return;
    }

    // create main panel wich contains positionPanel and rangePanel
    mainPanel = new JPanel();
    mainPanel.setLayout( new MigLayout( "", strings[22], strings[0] ) );
    contentPanel.add( mainPanel, strings[28] );

    // position

    positionPanel = new JPanel();
    positionPanel.setLayout( new MigLayout( "", strings[22], strings[16] ) );
    positionPanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, Color.DARK_GRAY, null ), strings[13], TitledBorder.CENTER, TitledBorder.TOP,
        null, null ) );
    mainPanel.add( positionPanel, strings[9] );

    JLabel lblNodeName = new JLabel( strings[20] );
    positionPanel.add( lblNodeName, strings[30] );
    JLabel lblNodeName2 = new JLabel( node.getName() );
    positionPanel.add( lblNodeName2, strings[8] );

    JButton btnModelViewReset = new JButton( strings[7] );
    // Puts an identity matrix on the node under its reference properties, then asks MainFrame6 to
    // redraw it.
    btnModelViewReset.addActionListener( e -> {
      Matrix4Double mcam = new Matrix4Double();
      mcam.setIdentity();
      node.setTransform( mcam, node.getReferenceProperties(), true, true, true );
      MainFrame6.refreshNode( node );
    } );

    positionPanel.add( btnModelViewReset, strings[14] );

    JButton btnReset2 = new JButton( strings[18] );
    btnReset2.addActionListener( e -> resetSliders() );

    positionPanel.add( btnReset2, strings[11] );

    // ranges
    rangePanel = new JPanel();
    rangePanel.setLayout( new MigLayout( "", strings[22], strings[16] ) );
    rangePanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, Color.DARK_GRAY, null ), strings[5], TitledBorder.CENTER, TitledBorder.TOP,
        null, null ) );
    mainPanel.add( rangePanel, strings[2] );

    ParamRange range1 = this.cameraKey.getRanges().rangeA;
    ParamRange range2 = this.cameraKey.getRanges().rangeB;
    ParamRange range3 = this.cameraKey.getRanges().rangeC;
    ParamRange range4 = this.cameraKey.getRanges().rangeD;
    ParamRange range5 = this.cameraKey.getRanges().rangeE;
    ParamRange range6 = this.cameraKey.getRanges().rangeF;

    // sliders for the ranges
    Counter counter = new Counter( 0 );
    sliderA = createSlider( range1, counter );
    sliderB = createSlider( range2, counter );
    sliderC = createSlider( range3, counter );
    sliderD = createSlider( range4, counter );
    sliderE = createSlider( range5, counter );
    sliderF = createSlider( range6, counter );

    // time animation slider
    timePanel = new JPanel();
    timePanel.setLayout( new MigLayout( "", strings[22], strings[16] ) );
    timePanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, Color.DARK_GRAY, null ), strings[4], TitledBorder.CENTER, TitledBorder.TOP, null,
        null ) );
    mainPanel.add( timePanel, strings[31] );

    // The time slider exists only for keys with a timeline. The key's current properties are
    // applied to it before the slider is built.
    if ( this.cameraKey.getTimeline() != null )
    {
      PropertyStore tcam = this.cameraKey.getCurrentProperties();
      this.cameraKey.applyProperties( tcam );

      timeSlider = createTimeSlider();
    }

    this.cameraKey.refresh();
    if ( this.cameraKey.getTimeline() != null )
    {
      this.cameraKey.refreshTimeline();
    }

    // Runs a first applyTransform, so the node matches the centred sliders as soon as the frame is
    // built.
    resetSliders();

  }

  @Deprecated
  private void resetSliders()
  {
    offset.set( 0.0F, 0.0F, 0.0F );
    rotation = 0;

    if ( sliderA != null )
    {
      // The midpoint uses integer division. For example, a minimum of -100 and a maximum of 50
      // give -25, and 0 to 5 gives 2.
      sliderA.setValue( ( sliderA.getMaximum() + sliderA.getMinimum() ) / 2 );
    }
    if ( sliderB != null )
    {
      sliderB.setValue( ( sliderB.getMaximum() + sliderB.getMinimum() ) / 2 );
    }
    if ( sliderC != null )
    {
      sliderC.setValue( ( sliderC.getMaximum() + sliderC.getMinimum() ) / 2 );

    }
    if ( sliderD != null )
    {
      sliderD.setValue( ( sliderD.getMaximum() + sliderD.getMinimum() ) / 2 );
    }
    if ( sliderE != null )
    {
      sliderE.setValue( ( sliderE.getMaximum() + sliderE.getMinimum() ) / 2 );
    }
    if ( sliderF != null )
    {
      sliderF.setValue( ( sliderF.getMaximum() + sliderF.getMinimum() ) / 2 );
    }
    if ( timeSlider != null )
    {
      timeSlider.setValue( 0 );
    }
    // Passing true for finishTranslation makes applyTransform use the key's current properties
    // rather than the node's reference properties.
    applyTransform( true, true );
  }

  private JSlider createTimeSlider()
  {
    JSlider slider = null;

    JLabel lblTime = new JLabel( strings[1] );
    timePanel.add( lblTime, strings[9] );
    long start = cameraKey.getStartTime().getTimeInMillis();
    long end = cameraKey.getEndTime().getTimeInMillis();

    // The span in whole seconds becomes the slider maximum. For example, 90,500 ms between start
    // and end gives 90 steps.
    long range = ( end - start ) / 1000;

    slider = new JSlider( JSlider.HORIZONTAL, 0, (int) range, 0 );

    slider.addChangeListener( new SliderListener( this, start ) );

    // Major ticks fall every tenth of the range, so 90 seconds gives a tick every 9.
    slider.setMajorTickSpacing( (int) range / 10 );
    slider.setPaintTicks( true );
    slider.setPaintLabels( true );
    timePanel.add( slider, strings[27] );

    return slider;
  }

  @Deprecated
  private JSlider createSlider( ParamRange r, Counter counter )
  {

    // get options
    Settings4[] options = EntryFrame.getSharedOptions();

    JSlider slider = null;

    // if range is valid
    if ( r.displayed && r.enabled )
    {
      JLabel lbl = new JLabel( r.name );
      // The constraint is empty when the table entry is empty. Otherwise it is the entry, the
      // current counter and a suffix, so the label and slider land on the same index.
      rangePanel.add( lbl, strings[3].isEmpty() ? "" : strings[3] + counter.get() + strings[17] );

      // start at the middle of the range
      int val = (int) ( r.min + r.max ) / 2;
      slider = new JSlider( JSlider.HORIZONTAL, (int) r.min, (int) r.max, val );

      // Only the first matching name is recorded. A name that matches no entry leaves every
      // initialValue field unchanged.
      if ( r.name.equals( strings[23] ) )
      {
        initialValue1 = val;
      }
      else if ( r.name.equals( strings[25] ) )
      {
        initialValue2 = val;
      }
      else if ( r.name.equals( strings[21] ) )
      {
        initialValue3 = val;
      }
      else if ( r.name.equals( strings[24] ) )
      {
        initialValue4 = val;
      }
      else if ( r.name.equals( strings[32] ) )
      {
        initialValue5 = val;
      }
      else if ( r.name.equals( strings[12] ) )
      {
        initialValue6 = val;
      }
      slider.addChangeListener( new ParamChangeListener( this, val, r ) );

      slider.setMajorTickSpacing( (int) r.tickSpacing );
      slider.setPaintTicks( true );
      slider.setPaintLabels( true );

      // add slider
      rangePanel.add( slider, strings[26].isEmpty() ? "" : strings[26] + counter.get() + strings[10] );

      // increase counter by one
      counter.set( counter.get() + 1 );

    } // end if range is valid

    return slider;
  }

  @Deprecated
  void applyTransform( boolean isLastOperation, boolean finishTranslation )
  {

    // The offset and a unit vector are both mapped through the selected path, so the translation
    // and scale follow that path's axes.
    PathKey pathKey = SelectionManager.getInstance().getSelectedPath();

    // bring offset and unit scale into the coordinates of the selected path
    Vector3Double tran = pathKey.transformVector( offset, true );

    final Vector3Double scale1 = pathKey.transformVector( new Vector3Double( 1.0, 1.0, 1.0d ), true );

    // Absolute values keep the scale positive when the path transform flips an axis.
    scale1.x = Math.abs( scale1.x );
    scale1.y = Math.abs( scale1.y );
    scale1.z = Math.abs( scale1.z );

    // Identity matrix whose translation entries m03, m13 and m23 are zero; they are passed to
    // createTransform.
    final Matrix4 start;
    {
      start = new Matrix4();
      start.setIdentity();
    }

    final Matrix4Double aktMatrix = TransformUtil.createTransform( tran.x, tran.y, tran.z, rotation, scale.x, scale.y, scale.z, start.m03, start.m13, start.m23,
        scale1.x, scale1.y, scale1.z );

    Category3 node = cameraKey.getNode();
    if ( node == null )
    {
      return;
    }

    PropertyStore acam = null;
    PropertyStore tcam = null;

    // The chosen store is also reused as tcam, so the camera matrix for the children comes from
    // the same properties that were just used on the node.
    if ( finishTranslation )
    {
      acam = cameraKey.getCurrentProperties();
    }
    else
    {
      acam = node.getReferenceProperties();
    }
    tcam = acam;

    node.setTransform( aktMatrix, acam, true, isLastOperation, true );

    Matrix4Double modelView = new Matrix4Double( CameraKey.computeCameraMatrix( tcam, node ) );
    applyToNodes( cameraKey, aktMatrix, modelView, isLastOperation );

  }

  /**
   * For each child key, builds modelView × transformation × inverse(modelView), recurses into that
   * child's children with the result, then post-multiplies the child's own camera matrix and
   * updates the child node.
   */
  @Deprecated
  private void applyToNodes( CameraKey node, Matrix4Double transformation, Matrix4Double modelView, boolean isLastOperation )
  {
    Settings4[] options = EntryFrame.getSharedOptions();

    ArrayList children2 = node.getChildren();

    // A key without children ends the recursion.
    if ( children2 == null || children2.size() <= 0 )
    {
      return;
    }

    BoundingBox2 bbox1 = node.getNode().getBounds();

    Matrix4Double completeTransform = new Matrix4Double();
    for ( Iterator iterator = children2.iterator(); iterator.hasNext(); )
    {
      CameraKey child = (CameraKey) iterator.next();
      // The child's first record is read as its motion transformation, and its changed flag
      // decides the checks below.
      Record2 motionTransformation = (Record2) child.getRecords().get( 0 );
      boolean aktTraChanged = motionTransformation.isChanged();
      Category3 nd2 = child.getNode();
      if ( aktTraChanged )
      {
        // skip children whose center lies too far from the parent's bounds
        MutablePoint3d mittelpunkt = nd2.getBounds().getCenter();
        // A changed child whose bounds centre lies more than 0.1 from the parent's bounds is
        // skipped and not updated. Unchanged children are never distance-tested.
        if ( bbox1.distanceTo( mittelpunkt.x, mittelpunkt.y, mittelpunkt.z ) > 0.1 )
        {
          continue;
        }

        if ( motionTransformation.isChanged() )
        {
          String[] strings1 = strings;
          // A yes answer clears the changed flag. Either way, the child is still updated below.
          if ( JOptionPane.showConfirmDialog( this, strings1[19], strings1[15], JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
          {
            motionTransformation.setChanged( false );
          }
        }
      }

      // One matrix is reused for every child, so it must be reset each pass.
      completeTransform.setIdentity();

      PropertyStore tcam2 = nd2.getReferenceProperties();
      Matrix4Double realCamMat = new Matrix4Double( CameraKey.computeCameraMatrix( tcam2, nd2 ) );

      //start with parent transform
      completeTransform.mul( modelView );

      //apply transform for this parameter change
      completeTransform.mul( transformation );

      //transform back into local coordinates of child
      Matrix4Double modelViewInverse = new Matrix4Double( modelView );
      modelViewInverse.invert();
      if ( modelViewInverse != null )
      {
        completeTransform.mul( modelViewInverse );
      }

      //process child's own child nodes
      applyToNodes( child, completeTransform, modelView, isLastOperation );

      //compensate for the child's own camera matrix
      completeTransform.mul( realCamMat );

      // The update is made against the child's reference properties, the same ones its camera
      // matrix was computed from.
      nd2.updateTransform( completeTransform, tcam2, isLastOperation, true );

    }
  }

  /**
   * Table of 33 entries that supplies every label, border title, layout constraint and dialog text
   * used above.
   */
  private static final String[] strings;
  /**
   * Fills the table in two passes, each with its own starting chunk length and key.
   */
  static
  {
    String[] decoded = new String[33];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 15;
    int position = -1;
    int key = 17;
    boolean secondPart = false;
    if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while ( true )
    {
      position++;
      // Each chunk begins just after its length character. The position is then moved past the
      // chunk, where the next length is read.
      char[] chars = data.substring( position, position + chunkLength ).toCharArray();
      int index = 0;
      // decode the chunk in place
      do
      {
        int mask;
        switch ( index % 7 )
        {
          case 0:
            mask = 3;
            break;

          case 1:
            mask = 33;
            break;

          case 2:
            mask = 81;
            break;

          case 3:
            mask = 74;
            break;

          case 4:
            mask = 81;
            break;

          case 5:
            mask = 3;
            break;

          default:
            mask = 72;
            break;
        }
        // Each character is XORed with the pass key combined with one of seven masks, chosen by
        // the character's index modulo 7.
        chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
        index++;
      }
      while ( index < chars.length );

      decoded[count++] = new String( chars ).intern();
      position += chunkLength;
      if ( position < dataLength )
      {
        chunkLength = data.charAt( position );
        continue;
      }
      // After the second pass's data is used up, the loop stops. The first pass instead resets
      // position, length and key for the second.
      if ( secondPart )
      {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = 13;
      position = -1;
      key = 110;
      secondPart = true;
    }
    strings = decoded;
  }
}
