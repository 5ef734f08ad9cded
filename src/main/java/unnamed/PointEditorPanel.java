/*
 * Swing panel that edits a camera key: its name, the category it points at, an account target, a
 * duration in time units, a marker point, and a 3D position shown with its offset from a base
 * point. The constructor takes the main frame, document and context from the project frame, builds
 * the components in initLayout and then fills them from the key in updateFields. save reads the
 * fields back, hands them to the key's own save and refreshes the key's group in the document. The
 * points current, offset and base are shared by the position field listeners, updateFields and the
 * event callbacks onE and onC. Other callbacks reload the account and category boxes, or the point
 * names, when the document reports changes.
 */
package unnamed;

import geometry.Matrix3Float;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Float;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class PointEditorPanel extends JPanel implements ColumnListener, EventDataListener, PayloadListener
{
   
   protected BaseFrame project = null;
   
   protected MainFrame6 mainFrame = null;

   protected Document5 controller = null;

   protected AppContext context = null;

   protected Row2 row = null;

   protected CameraKey element = null;
   
   private ItemPickerDialog chooser = null;
   
   /**
    * Maps each marker label shown in pointBox to its marker; it is cleared and refilled whenever
    * the point list is reloaded, and a repeated label keeps the last marker put under it.
    */
   private HashMap<String,Marker3> itemsByName = new HashMap();
   
   private JTextField xField;
   private JTextField yField;
   private JTextField zField;

   /**
    * Account chosen in targetBox, resolved by name through the controller; save passes it to the
    * key and the target button opens it.
    */
   private Account target = null;
   private JComboBox elementBox;
   private JComboBox targetBox;
   JComboBox pointBox = null;
   private JComboBox unitBox;
   private JTextField nameField;
   private JTextField durationField; 
   
   /**
    * Point the shown offsets are measured from; it stays at the origin unless the row has a
    * transform, and onC replaces it.
    */
   private MutablePoint3d base = new MutablePoint3d();
   private JLabel xLabel;
   private JLabel yLabel;
   private JLabel zLabel;
   /**
    * Position shown in the x, y and z fields; the field listeners, updateFields, onE and the
    * element box listener all write it.
    */
   private MutablePoint3d current = new MutablePoint3d();
   /**
    * Always current minus base once a field is edited; the offset labels show it.
    */
   private MutablePoint3d offset = new MutablePoint3d();
   private JCheckBox groupCheck;
   
   private JPanel topPanel;
   JPanel fieldPanel;
   private JCheckBox toggleCheck;
   
   public static void main( String[] args )
   {      
      // Schedules a NoOpTaskY on the Swing event thread; no panel is built here.
      EventQueue.invokeLater( new NoOpTaskY() );
   }

   public CameraKey getElement()
   {
      return element;
   }
   /**
    * Item being edited: the key's own element when it has one, otherwise whatever category name is
    * selected in elementBox; null when there is no key.
    */
   private Category3 getCurrentItem()
   {
      if( element == null )
         return null;
      
      if( element.getElement() != null )
         return element.getElement();
      
      return findSelectedItem(); 
   }
   
   /**
    * Resolves the selected category name through the controller; with nothing selected the lookup
    * receives null.
    */
   private Category3 findSelectedItem(){
      String selectedItem = (String)elementBox.getSelectedItem();
      return controller.lookupCategory( selectedItem );
      
   }
   
   public PointEditorPanel( BaseFrame projectFrame, @TypeUseAnnotation CameraKey element )
   {
      // Without a project frame, or when the main frame or document is missing below, the panel is
      // left with no components, so methods that touch the fields cannot be used on it.
      if( projectFrame == null )
         return;

      project = projectFrame;

      mainFrame = project.getMainFrame();
      controller = project.getDocument();
      context = project.getContext();

      this.element = element;
      this.row = element.getGroup();
      
      if( this.element == null || this.mainFrame == null || this.controller == null )
         return;

      this.setBounds( 100, 100, 450, 300 );
      this.setLayout( new MigLayout( "", strings[21], strings[30] ) );
      this.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, Color.WHITE, null ), strings[37], TitledBorder.CENTER, TitledBorder.TOP, null, null ) );

      // The chooser exists only when the key has targets; addGroupRow skips its row under the same
      // condition, so the button that shows the chooser is only built when the chooser is.
      if( !this.element.getTargets().isEmpty() ){
         chooser = new ItemPickerDialog( strings[66], controller, this.element );
      }
      
      // Base is the translation column (m03, m13, m23) of the row transform mapped through the
      // current path key; it stays at the origin when the row has no transform.
      Matrix4 context3 = row.getTransform();
      PathKey key = SelectionManager.getCurrentPathKey();
      if( context3 != null )
         base = key.transformPoint( context3.m03, context3.m13, context3.m23, true );

      // Components must exist before updateFields writes into them.
      initLayout();
      updateFields();
   }

   private void updateFields()
   {      
      if( element != null )
      {
         if( element.getElement() != null )
            this.elementBox.setSelectedItem( element.getElement().getName() );

         if( element.getAccount() != null )
            this.targetBox.setSelectedItem( element.getAccount().getName() );
         
         Account a1 = element.getAccount();
         if( a1 != null )
            this.target = a1;                  

         // Duration is shown in the largest fitting unit: value is the stored count divided by one
         // unit's scale, so with a scale of 1000 a duration of 2500 shows as 2.5 with that unit
         // selected.
         long n1 = element.getDuration();
         TimeUnit2 duration1 = FormUtils.largestUnit( n1 );
         double value = n1 / TimeUnit2.scale( 1, duration1 );

         this.durationField.setText( value + "" );
         this.unitBox.setSelectedItem( duration1 );

         
         Matrix4 ctx4 = element.getMatrix();
         Matrix4 ctx5 = element.getOffset();
         PathKey key = SelectionManager.getCurrentPathKey();
         
         // Without a key matrix, current keeps its old value but the fields are blanked below.
         if( ctx4 != null )
            current = key.transformPoint( ctx4.getM03(), ctx4.getM13(), ctx4.getM23(), true );
         
         // Offset resets to the origin when the key has no offset matrix.
         MutablePoint3d px = new MutablePoint3d();
         if( ctx5 != null )
            px = key.transformPoint( ctx5.getM03(), ctx5.getM13(), ctx5.getM23(), true );
         
         offset = px;
         
         xField.setText( ( ctx4 != null ) ? FormUtils.truncate3( current.x ) + "" : "" );
         yField.setText( ( ctx4 != null ) ? FormUtils.truncate3( current.y ) + "" : "" );
         zField.setText( ( ctx4 != null ) ? FormUtils.truncate3( current.z ) + "" : "" );
         
         // Non-negative offsets get the strings[44] prefix; negative numbers carry their own minus
         // sign.
         xLabel.setText( strings[40] + ( ( offset.x >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.x ) + "" );
         yLabel.setText( strings[49] + ( ( offset.y >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.y ) + "" );
         zLabel.setText( strings[72] + ( ( offset.z >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.z ) + "" );

         if( element.hasPointName() ){
            pointBox.setSelectedItem( element.getPointName() );
         }
      }
   }

   /**
    * topPanel holds the name, element and target rows; fieldPanel holds the duration, group,
    * position and point rows.
    */
   protected void initLayout()
   {      
      this.topPanel = new JPanel();
      topPanel.setLayout( new MigLayout( "", strings[11], strings[83] ) );
      this.add( topPanel, strings[76] );            
      
      toggleCheck = new JCheckBox( strings[6] );
      this.add( toggleCheck, strings[50] );  
      this.toggleCheck.addActionListener( new VisibilityToggleListener2( this ) );

      this.fieldPanel = new OverlayPanel( this );
      this.fieldPanel.setLayout( new MigLayout( "", strings[21], strings[20] ) );

      // initRows has to run first: addPointBox reaches elementBox through getCurrentItem, and
      // elementBox is created here.
      initRows();
      setControlsEnabled( true );      
      this.validate();
      this.repaint( 50L );
   }

   private void addNameRow()
   {     
      JLabel nameLabel = new JLabel( strings[13] );
      topPanel.add( nameLabel, strings[43] );

      nameField = new JTextField();
      nameField.setText( ( element != null ) ? element.getName() : "" );
      nameField.setColumns( 10 );
      topPanel.add( nameField, strings[79] );
   }

   private void initRows()
   {
      this.addNameRow();
      this.addElementRow();
      this.addTargetRow();
   }

   /**
    * Builds the four fieldPanel rows, passing enabled to each; it creates new components on every
    * call rather than toggling existing ones.
    */
   private void setControlsEnabled( boolean enabled )
   {
      this.addUnitRow( enabled );
      this.addGroupRow( enabled );
      this.addPositionRow( enabled );
      addPickRow( enabled );
   }
   
   private void addPickRow( boolean enabled )
   {
      // Saves the picked source through the document store if it is an Item2 or an Item3; an Item2
      // stops there when no locale name is set, otherwise the Item3 check still runs.
      Consumer<AppearanceSource> consumer = (r)->{         
         String p2 = CameraSettingsDialog.getLocaleName();
         
         if( r instanceof Item2 )
         {
            Item2 item2 = (Item2) r;
            controller.getDocumentStore().save( item2, project );
            
            if( p2 == null )
               return;
         }        
         
         if( r instanceof Item3 )
         {
            Item3 item3 = (Item3) r;
            controller.getDocumentStore().save( item3, project );
         }
      };

      JLabel pointLabel = new JLabel( strings[64] );
      pointLabel.setEnabled( enabled );
      fieldPanel.add( pointLabel, strings[27] );
      
      //point name box
      addPointBox( enabled );
      
      JButton btn4 = new JButton( strings[5] );
      btn4.setEnabled( true );

      // Only a selected category that is an AppearanceSource is passed on; any other selection
      // does nothing.
      btn4.addActionListener( e -> {         
         AppearanceSource source = null;
         Category3 selected = findSelectedItem();
         
         if( selected instanceof AppearanceSource )
         {
            source = (AppearanceSource) selected;
            consumer.accept( source );
         }
      });

      btn4.setEnabled( enabled );
      this.fieldPanel.add( btn4, strings[61] );
   }

   /**
    * Duration text starts blank until updateFields fills it; unitBox offers every TimeUnit2 value.
    */
   private void addUnitRow( boolean enabled )
   {
      JLabel durationLabel = new JLabel( strings[36] );
      durationLabel.setEnabled( enabled );
      this.fieldPanel.add( durationLabel, strings[69] );

      durationField = new JTextField();
      durationField.setEnabled( enabled );
      this.fieldPanel.add( durationField, strings[63] );
      durationField.setColumns( 10 );
      durationField.setText( "" );

      unitBox = new JComboBox( TimeUnit2.values() );
      unitBox.setEnabled( enabled );
      this.fieldPanel.add( unitBox, strings[54] );
   }

   private void addTargetRow()
   {
      JLabel targetLabel = new JLabel( strings[23] );
      topPanel.add( targetLabel, strings[71] );

      initTargetBox();

      JButton button = new JButton( strings[9] );

      // Opens MainFrame5 for whatever account target holds at click time, which may be null.
      button.addActionListener( (r) -> {
         new MainFrame5( controller, target ).setVisible( true );
      });
      topPanel.add( button, strings[57] );
   }

   private void addGroupRow( boolean enabled )
   {
      // No group row at all for a key without targets.
      if( this.element.getTargets().size() == 0 )
         return;

      groupCheck = new JCheckBox( strings[8] );

      JButton button = new JButton( strings[45] );
      button.setEnabled( false );           
      
      // Since the method has already returned for an empty target list, this branch runs every
      // time, so the check starts selected and the button enabled.
      if( !this.element.getTargets().isEmpty() ){
         button.setEnabled( true );
         groupCheck.setSelected( true );
      }
      
      // Enables the chooser button only while the group check is selected.
      groupCheck.addActionListener( (g)->{
         JCheckBox check = (JCheckBox) g.getSource();
         button.setEnabled( check.isSelected() );
      });
      groupCheck.setEnabled( enabled );
      
      fieldPanel.add( groupCheck, strings[34] );
      // save uses the chooser's items as the moved list only while the group check is selected.
      button.addActionListener( e -> {
         chooser.setVisible( true );
         chooser.pack();
      });
      fieldPanel.add( button, strings[24] );
   }

   @Deprecated
   private void addPositionRow( boolean enabled )
   {
      JLabel positionLabel = new JLabel( strings[17] );
      positionLabel.setEnabled( enabled );
      fieldPanel.add( positionLabel, strings[1] );

      this.addPositionFields( enabled );
      JButton btn3 = new JButton( strings[70] );

      // Builds a new matrix: translation is current after the mirror transform, rotation is the
      // rotation-scale part of the camera matrix computed from the item's reference properties;
      // the item's transform is updated with it and an event is dispatched.
      btn3.addActionListener( (r) -> {
         PathKey key = SelectionManager.getCurrentPathKey();
         Matrix4 mnew = TransformUtil.newMatrix();
         mnew.setTranslation( new Vector3Float( CoordinateSystemUtil.applyMirrorTransform( current ) ) );
         Category3 curr = PointEditorPanel.this.getCurrentItem();
         if( curr != null )
         {
            PropertyStore props = curr.getReferenceProperties();
            Matrix4 context2 = CameraKey.computeCameraMatrix( props, curr );
            Matrix3Float R = new Matrix3Float();
            context2.getRotationScale( R );
            mnew.setRotation( R );
            Log.LOG.error( strings[77] );
            curr.updateTransform( new Matrix4Double( mnew ), props, true, true );            
            MainFrame6.dispatchEvent( curr );
         }
      });
      btn3.setEnabled( enabled );
      this.fieldPanel.add( btn3, strings[0] );
   }

   private void addElementRow()
   {
      JLabel elementLabel = new JLabel( strings[62] );
      topPanel.add( elementLabel, strings[19] );

      this.initElementBox();

      JButton button = new JButton( strings[82] );
      // Resets the current item's transform to identity, using its reference properties, and
      // dispatches an event for it.
      button.addActionListener( e -> {
         Category3 curr = PointEditorPanel.this.getCurrentItem();
         if( curr != null )
         {
            PropertyStore props = curr.getReferenceProperties();
            Matrix4Double mnew = new Matrix4Double();
            mnew.setIdentity();
            curr.setTransform( mnew, props, true, true, true );
            MainFrame6.dispatchEvent( curr );
         }
      });
      topPanel.add( button, strings[55] );
   }

   /**
    * Takes the key as the one the panel edits, and shows its values once the form is built.
    */
   public void addKey( CameraKey key )
   {
      if( key == null )
         return;

      this.element = key;
      this.row = key.getGroup();
      // Before the form is built only the key and row change; the constructor fills the fields
      // later.
      if( this.xField != null )
         updateFields();
   }

   public void commit()
   {
      save( this.element );
   }

   /**
    * Writes the form into the given key and refreshes its group; the duration text must parse as a
    * double, otherwise parseDouble throws before anything is saved.
    */
   public void save( CameraKey element )
   {
      // update row and element only
      String durationString = this.durationField.getText();
      double parseDouble = Double.parseDouble( durationString );
      TimeUnit2 units = (TimeUnit2) this.unitBox.getSelectedItem();
      // Converts back to the stored count: "2.5" with a unit whose scale is 1000 gives 2500,
      // truncated to a long.
      long xUnits = (long) TimeUnit2.scale( parseDouble, units );

      PathKey key = SelectionManager.getCurrentPathKey();
      String pointName = (String) pointBox.getSelectedItem();
      Marker3 point = itemsByName.get( pointName );
      
      if( element != null )
      {
         Category3 c = this.getCurrentItem();
         // Moved items are taken from the chooser only when the group row exists and its check is
         // selected; otherwise null is passed.
         ArrayList moved = ( groupCheck != null && groupCheck.isSelected() ) ? chooser.getItems() : null;
         PropertyStore target = ( c != null ) ? c.getReferenceProperties() : null;
         Matrix4Double mid0 = TransformUtil.defaultTransform();
         // The local target holds the item's properties and shadows the account field, so
         // this.target is passed explicitly.
         element.save( xUnits, this.nameField.getText(), this.target, c, target, mid0, moved );
      }

      // Group refresh runs after the key has stored the new values.
      if( element != null )
         this.controller.refreshGroup( element.getGroup() );
   }

   private void addPointBox(boolean enabled)
   {
      String p6 = CameraSettingsDialog.getLocaleName();
            
      // Point names come from the current item's markers, filling itemsByName as they are listed.
      List<Marker3> points = ( getCurrentItem() != null ) ? getCurrentItem().getMarkers() : null;
      String[] items = null;

      if( points != null )
      {
         items = new String[points.size()];

         for( int i3 = 0; ( p6 != null && i3 == 0 ) || i3 < points.size(); i3++ )
         {
            Marker3 point = points.get( i3 );
            items[i3] = point.getLabel();
            itemsByName.put( point.getLabel(), point );            
         }
      }

      // A box with the labels is shown only when there are markers and no locale name; in every
      // other case an empty box is added.
      if( items != null && items.length > 0 )
      {
         pointBox = new JComboBox( items );
         if( p6 == null )
         {
            pointBox.setEnabled( enabled );
            fieldPanel.add( pointBox, strings[15] );
            return;
         }
      }

      pointBox = new JComboBox();
      pointBox.setEnabled( enabled );
      fieldPanel.add( pointBox, strings[15] );
   }

   /**
    * Each of the three fields gets a listener that parses its text as a float into current,
    * recomputes that axis of offset as current minus base and rewrites the label.
    */
   private void addPositionFields( boolean enabled )
   {
      xField = new JTextField();      
      xField.setEnabled( enabled );

      fieldPanel.add( xField, strings[51] );
      xField.setColumns( 10 );
      xField.setText( getCurrentItem() != null
            ? FormUtils.truncate3( current.x ) + ""
            : "" );

      // Example: with base.x = 1.0, typing 3.5 sets current.x to 3.5 and offset.x to 2.5;
      // non-numeric text makes parseFloat throw, leaving current and the label unchanged.
      ChangeListener dl = ( event ) -> {
         current.x = Float.parseFloat( xField.getText() );
         offset.x = current.x - base.x;
         xLabel.setText( strings[38] + ( ( offset.x >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.x ) + "" );
      };

      SwingUiHelper.addDocumentListener( xField, dl );      
      xLabel = new JLabel( strings[2] + ( ( offset.x >= 0 ) ? strings[46] : "" ) + FormUtils.truncate3( offset.x ) + "" );

      xLabel.setEnabled( enabled );
      fieldPanel.add( xLabel, strings[7] );

      yField = new JTextField();
      yField.setEnabled( enabled );
      fieldPanel.add( yField, strings[35] );
      yField.setColumns( 10 );
      yField.setText( getCurrentItem() != null
            ? FormUtils.truncate3( current.y ) + ""
            : "" );

      ChangeListener dl1 = ( event ) -> {
         current.y = Float.parseFloat( yField.getText() );
         offset.y = current.y - base.y;
         yLabel.setText( strings[58] + ( ( offset.y >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.y ) + "" );            
      };

      SwingUiHelper.addDocumentListener( yField, dl1 );      
      yLabel = new JLabel( strings[42] + ( ( offset.y >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.y ) + "" );

      yLabel.setEnabled( enabled );
      fieldPanel.add( yLabel, strings[12] );

      zField = new JTextField();
      zField.setEnabled( enabled );
      fieldPanel.add( zField, strings[52] );
      zField.setColumns( 10 );
      zField.setText( getCurrentItem() != null
            ? FormUtils.truncate3( current.z ) + ""
            : "" );

      ChangeListener dl2 = ( event ) -> {
         current.z = Float.parseFloat( zField.getText() );
         offset.z = current.z - base.z;            
         zLabel.setText( strings[81] + ( ( offset.z >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.z ) + "" );            
      };

      SwingUiHelper.addDocumentListener( zField, dl2 );
      zLabel = new JLabel( strings[60] + ( ( offset.z >= 0 ) ? strings[44] : "" ) + FormUtils.truncate3( offset.z ) + "" );

      zLabel.setEnabled( enabled );
      fieldPanel.add( zLabel, strings[32] );
   }

   private void initTargetBox()
   {
      // Account names are listed from the controller; when a locale name is set the filled box is
      // replaced by an empty one.
      String p2 = CameraSettingsDialog.getLocaleName();

      List<Account> accounts = this.controller.getAccounts();
      String[] s = null;

      if( accounts != null )
      {
         s = new String[accounts.size()];

         for( int i = 0; ( p2 != null && i == 0 ) || i < accounts.size(); i++ )
         {
            Account a = accounts.get( i );
            s[i] = a.getName();
         }
      }

      if( s != null && s.length > 0 )
      {
         this.targetBox = new JComboBox( s );
         if( p2 != null )
            this.targetBox = new JComboBox();
      }
      else
         this.targetBox = new JComboBox();

      // Target is resolved from the initial selection here and again on every selection change.
      String s1 = (String) this.targetBox.getSelectedItem();
      target = this.controller.lookupAccount( s1 );
      this.targetBox.addActionListener( ( r ) -> {
         String t = (String) this.targetBox.getSelectedItem();
         target = this.controller.lookupAccount( t );
      });

      topPanel.add( this.targetBox, strings[67] );
   }
   
   private void initElementBox()
   {
      // Category names fill the box the same way as the account box, including the empty box when
      // a locale name is set.
      String p2 = CameraSettingsDialog.getLocaleName();

      List<Category3> elements = this.controller.getCategories();
      String[] s = null;

      if( elements != null )
      {
         s = new String[elements.size()];

         for( int i = 0; ( p2 != null && i == 0 ) || i < elements.size(); i++ )
         {
            Category3 e = elements.get( i );
            s[i] = e.getName();
         }
      }

      if( s != null && s.length > 0 )
      {
         this.elementBox = new JComboBox( s );
         if( p2 != null )
            this.elementBox = new JComboBox();
      }
      else
         this.elementBox = new JComboBox();

      topPanel.add( this.elementBox, strings[56] );
      // The listener uses xField and pointBox, which setControlsEnabled creates later; no
      // selection change may fire before those rows are built.
      this.elementBox.addActionListener( ( r ) -> {                                 
         String p3 = CameraSettingsDialog.getLocaleName();
         Category3 c;
         c = this.findSelectedItem();         
         nameField.setText( ( c != null ) ? c.getName() : "" );
         // Current moves to the selected category's translation; without a transform it keeps its
         // old value while the fields follow the null check.
         Matrix4 context2 = ( c != null ) ? c.getTransform() : null;
         
         PathKey key = SelectionManager.getCurrentPathKey();
         if( context2 != null )
            current = key.transformPoint( context2.getM03(), context2.getM13(), context2.getM23(), true );
         
         xField.setText( ( c != null ) ? FormUtils.truncate3( current.x ) + "" : "" );
         yField.setText( ( c != null ) ? FormUtils.truncate3( current.y ) + "" : "" );
         zField.setText( ( c != null ) ? FormUtils.truncate3( current.z ) + "" : "" );
         
         // load points
         List<Marker3> points = ( c != null ) ? c.getMarkers() : null;
         String[] items = new String[0];
         // Map and point box are rebuilt together so each listed label resolves to a marker of the
         // selected category.
         itemsByName.clear();

         if( points != null )
         {
            items = new String[points.size()];

            for( int i3 = 0; ( p3 != null && i3 == 0 ) || i3 < points.size(); i3++ )
            {
               Marker3 point = points.get( i3 );
               items[i3] = point.getLabel();
               itemsByName.put( point.getLabel(), point );
            }
         }

         pointBox.setModel( new DefaultComboBoxModel( items ) );
      });
   }

   /**
    * Table of 84 entries indexed throughout for labels, MigLayout constraints, event keys and the
    * describe text.
    */
   private static final String[] strings;

   // decodes the string table
   static
   {
      String[] decoded = new String[84];
      int count = 0;
      String data = "";
      int length = data.length();
      int chunkLength = 20;
      int pos = -1;
      int key = 97;
      boolean secondPart = false;

      if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while( true )
      {
         pos++;
         char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
         int k = 0;
         do
         {
            int mask;
            switch( k % 7 )
            {
               case 0:
                  mask = 4;
                  break;
               case 1:
                  mask = 50;
                  break;
               case 2:
                  mask = 90;
                  break;
               case 3:
                  mask = 10;
                  break;
               case 4:
                  mask = 113;
                  break;
               case 5:
                  mask = 21;
                  break;
               default:
                  mask = 15;
                  break;
            }
            // Each character is XORed with key combined with a mask that cycles through seven
            // values by position in the chunk.
            chars[k] = (char) ( chars[k] ^ ( key ^ mask ) );
            k++;
         }
         while( k < chars.length );
         decoded[count++] = new String( chars ).intern();

         pos += chunkLength;
         if( pos < length )
         {
            // The character after a chunk gives the next chunk's length.
            chunkLength = data.charAt( pos );
            continue;
         }

         // After the first data run, a second run with its own key and starting length is read,
         // then the loop ends.
         if( secondPart )
            break;

         secondPart = true;
         data = "";
         length = data.length();
         chunkLength = 28;
         pos = -1;
         key = 58;
      }
      strings = decoded;
   }
   
   /**
    * Joins fixed table entries; segment is wrapped in strings[25] and strings[47] only when it is
    * non-null.
    */
   public String describe()
   {
      String segment = strings[75];
      String output = strings[74] + strings[41];
      
      if( segment != null )
       output += strings[25] + segment + strings[47];     

      output += strings[59];
      output += strings[22];
      output += strings[18];
      output += strings[39];
      output += strings[10];
      output += strings[80];
      output += strings[68];
      output += strings[14];
      output += strings[31];
      output += strings[73];
      output += strings[29];
      output += strings[14];
      output += strings[3];
      output += strings[65];
      output += strings[26];
      output += strings[14];
      output += strings[53];      
      output += strings[28];
      output += strings[14];
      output += strings[4];
      output += strings[33];
      return output;
   }

   public void applyOffsets()
   {
      String p2 = CameraSettingsDialog.getLocaleName();
      List<Category3> items = controller.getCategories();
      
      // Resets the transform of the listed categories to identity using each one's reference
      // properties.
      for( int i = 0; ( p2 != null && i == 0 ) || i < items.size(); i++ )
      {
         Category3 item = items.get( i );
         PropertyStore props = item.getReferenceProperties();
         Matrix4Double mnew = new Matrix4Double();
         mnew.setIdentity();
         item.setTransform( mnew, props, true, true, true );
      }
   }
   
   private void refreshElementBox()
   {
      String p6 = CameraSettingsDialog.getLocaleName();
      List<Category3> items = controller.getCategories();
      String[] names = null;

      if( items != null )
      {
         names = new String[items.size()];

         for( int i2 = 0; ( p6 != null && i2 == 0 ) || i2 < items.size(); i2++ )
         {
            Category3 item = items.get( i2 );
            names[i2] = item.getName();
         }
      }

      // The previous selection is captured before the model is replaced so it can be selected
      // again by name.
      String name = (String) elementBox.getSelectedItem();
      elementBox.setModel( new DefaultComboBoxModel( names ) );
      elementBox.setSelectedItem( name );
   }   
   
   private void refreshTargetBox()
   {
      List<Account> accounts = this.controller.getAccounts();
      String p3 = CameraSettingsDialog.getLocaleName();
      String[] names = null;

      if( accounts != null )
      {
         names = new String[accounts.size()];

         for( int i3 = 0; ( p3 != null && i3 == 0 ) || i3 < accounts.size(); i3++ )
         {
            Account acct = accounts.get( i3 );
            names[i3] = acct.getName();
         }
      }

      // Same rebuild as for categories: the selected account name is kept across the new model.
      String name = (String) targetBox.getSelectedItem();
      targetBox.setModel( new DefaultComboBoxModel( names ) );
      targetBox.setSelectedItem( name );
   }
   
   @Override
   public void onE( ReportPropertyHolder event )
   {
      String[] names = strings;
      
      Document5 p4 = (Document5) event.get( names[16] );
      Item2 marker = (Item2) event.get( names[78] );
      
      // Identity comparison: only an event for the exact item being edited moves the fields to its
      // new translation.
      if( getCurrentItem() == marker )
      {
         Matrix4 ctx1;
         ctx1 = getCurrentItem().getTransform();
         PathKey key = SelectionManager.getCurrentPathKey();
         current = key.transformPoint( ctx1.getM03(), ctx1.getM13(), ctx1.getM23(), true );
         xField.setText( FormUtils.truncate3( current.x ) + "" );
         yField.setText( FormUtils.truncate3( current.y ) + "" );
         zField.setText( FormUtils.truncate3( current.z ) + "" );
      }
   }
   
   @Override
   public void onA( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onB( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onC( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onD( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onF( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onG( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onH( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onI( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onJ( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onK( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onL( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onM( ReportPropertyHolder event )
   {
      // Reloads account names, keeping the selected name.
      refreshTargetBox();
   }
   
   @Override
   public void onN( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onO( ReportPropertyHolder event )
   {
      // Reloads account names, keeping the selected name.
      refreshTargetBox();
   }
   
   @Override
   public void onP( ReportPropertyHolder event )
   {
      // Reloads category names, keeping the selected name.
      refreshElementBox();
   }
   
   @Override
   public void onQ( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onR( ReportPropertyHolder event )
   {
      // Reloads category names, keeping the selected name.
      refreshElementBox();
   }
   
   @Override
   public void onS( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onT( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onU( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onV( ReportPropertyHolder event )
   {
   }
   
   @Override
   public void onW( ReportPropertyHolder event )
   {
   }      
   
   @Override
   public void onA( FontPropertyHolder data )
   {      
   }

   @Override
   public void onB( FontPropertyHolder data )
   {      
   }

   @Override
   public void onD( FontPropertyHolder data )
   {      
   }

   @Override
   public void onE( FontPropertyHolder data )
   {      
   }

   @Override
   public void onF( FontPropertyHolder data )
   {      
   }

   @Override
   public void onC( FontPropertyHolder data )
   {
      // Takes a new base from the event and shows base plus the old offset, so the point keeps its
      // offset: base (1, 2, 3) with offset (0.5, 0, -1) shows 1.5, 2, 2.
      base = (MutablePoint3d) data.get( strings[48] );
      xField.setText( FormUtils.truncate3( base.x + offset.x ) + "" );
      yField.setText( FormUtils.truncate3( base.y + offset.y ) + "" );
      zField.setText( FormUtils.truncate3( base.z + offset.z ) + "" );
   }
   
   @Override
   public void onPayload( Binding binding )
   {
      String p2 = CameraSettingsDialog.getLocaleName();
      
      switch( binding.getConfig() )
      {
         case SPECIFIC_DATA_MODIFIED:         
         {
            Item2 item = binding.getHandler();
            // Points load only when the modified item is the one being edited; any other item
            // gives an empty list, which clears the map and the point box.
            List<Marker3> points = ( item != null && getCurrentItem() == item ) ? item.getMarkers() : null;
            String[] items = new String[0];
            itemsByName.clear();

            if( points != null )
            {
               items = new String[points.size()];

               for( int i3 = 0; ( p2 != null && i3 == 0 ) || i3 < points.size(); i3++ )
               {
                  Marker3 point = points.get( i3 );
                  items[i3] = point.getLabel();
                  itemsByName.put( point.getLabel(), point );
               }
            }
            
            this.pointBox.setModel( new DefaultComboBoxModel( items ) );
         }
         // SPECIFIC_DATA_MODIFIED falls through to here, which only breaks.
         default:
            break;
      }
      
   }   
}
