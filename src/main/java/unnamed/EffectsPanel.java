package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class EffectsPanel extends JPanel {  
  
  private static final long serialVersionUID = -6616527905946889856L;
  
 private 
  AppContext2 adjustments;
 private ComponentStyle settings = new ComponentStyle();
 private IntPairAccess contrastPreset = new Spacing();
 private IntTripleAccess blurPreset  = new ProfileSettings();
 
 /** Guards against re-entrant updates between the controls and the presets. */
 @Deprecated
 private boolean updating = true;
 private JSlider brightnessSlider;
 private JSlider radiusSlider;
 private JSlider strengthSlider;
 private JSlider passesSlider;
 private JSlider thresholdSlider;
 private JCheckBox toggleCheckBox;
 private JComboBox<IntPairAccess> contrastCombo;
 private JComboBox<IntTripleAccess> blurCombo;
 public static final int DEFAULT_SIZE = 50;
 public static final int MAX_PASSES = 20;
 public static final int MAX_RADIUS = 50;
 public static final int MAX_STRENGTH = 50;
 public static final double DEFAULT_RATIO = (double)10 / 50;
 public static final Color
 PRIMARY_COLOR = new Color(0, 0x66, 0xFF);
 public static final Color SECONDARY_COLOR = Color.WHITE;
 private final ColorSelectionModel  primaryColorModel
   = new DefaultColorSelectionModel(
    PRIMARY_COLOR);
 private final ColorSelectionModel  secondaryColorModel
   = new DefaultColorSelectionModel(
    SECONDARY_COLOR);
 private final JToggleButton.ToggleButtonModel linkColorsModel
   = new JToggleButton.ToggleButtonModel();
 private List<IntPairAccess> contrastPresets =
   CollectionUtil.listOf(contrastPreset,
     Preset2.SMALL,
     Preset2.MEDIUM,
     Preset2.POWERFUL);
 private List<IntTripleAccess> blurPresets =
    CollectionUtil.listOf(blurPreset,
     BlurLevel.SMALL,
     BlurLevel.MEDIUM,
     BlurLevel.POWERFUL);
 
 public EffectsPanel(ComponentHost host) {
  this.adjustments = host.getContext();
  ActionGroup grp = new ActionGroup();
  setLayout(grp.
    layoutConstraints(STRINGS[60]).
    columnConstraints(STRINGS[52]).
    rowConstraints(STRINGS[63]).build());
  loadColors();
  add(createColorPanel());
  add(createContrastPanel());
  add(createBlurPanel());
  loadSettings();
  primaryColorModel.addChangeListener(p -> onColorModelChanged());
  secondaryColorModel.addChangeListener(p -> onColorModelChanged());
  linkColorsModel.addChangeListener(p -> onColorModelChanged());
 }
 /**
  * Saves the colors; the secondary color is used only while the toggle is
  * selected, otherwise the primary color is used for both.
  */
 private void onColorModelChanged() {
  boolean linked = linkColorsModel.isSelected();
  Color primary  = primaryColorModel.getSelectedColor();
  Color secondary = linked 
    ? secondaryColorModel.getSelectedColor()
    : primary;
  saveColors(primary, secondary);
 } 
 private void loadColors() {
  ComponentStyle rootSettings  = AppConfig.getInstance().getComponentStyle();
  primaryColorModel.setSelectedColor(rootSettings.getForeground());
  secondaryColorModel.setSelectedColor(rootSettings.getBackground());
  linkColorsModel.setSelected(
    !primaryColorModel.getSelectedColor()
      .equals(secondaryColorModel
               .getSelectedColor()));
 }
 private JPanel createColorPanel() {
  JPanel pane = new JPanel();
  pane.setBorder(new TitledBorder(
       new EtchedBorder(EtchedBorder.RAISED, 
       null, null), 
       Messages.get(
         STRINGS[37]), 
       TitledBorder.LEADING, 
       TitledBorder.TOP, null, null));
  JButton swap = new JButton(Messages.get(STRINGS[0]));
  pane.setLayout(new ActionGroup().
            layoutConstraints(STRINGS[26]).
            columnConstraints(STRINGS[11]).
            rowConstraints(STRINGS[35]).build());
  JCheckBox linkColorsCheckBox = new JCheckBox(Messages.get(STRINGS[45]));
  linkColorsCheckBox.setModel(linkColorsModel);
  linkColorsCheckBox.setToolTipText(Messages.get(STRINGS[28]));
  pane.add(linkColorsCheckBox);
  swap.addActionListener(p -> {
   Color old = secondaryColorModel.getSelectedColor();
   secondaryColorModel.setSelectedColor(primaryColorModel.getSelectedColor());
   primaryColorModel.setSelectedColor(old);
  });
  pane.add(swap, STRINGS[18]);
  JButton btn = createColorButton(primaryColorModel);
  btn.setToolTipText(Messages.get(STRINGS[24]));
  
  JLabel primaryLabel = new JLabel(Messages.get(STRINGS[36]));
  pane.add(primaryLabel);
  pane.add(btn, STRINGS[22]);
  JLabel secondaryLabel = new JLabel(Messages.get(STRINGS[38]));
  JButton btn2 = createColorButton(secondaryColorModel);
  pane.add(secondaryLabel);
  btn2.setToolTipText(Messages.get(STRINGS[16]));
  pane.add(btn2, STRINGS[22]);
  Runnable toggleSecondary = 
   () -> {
    boolean selected = linkColorsModel.isSelected();
    btn2.setEnabled(selected);
    swap.setEnabled(selected);
    secondaryLabel.setEnabled(selected);
   };
  linkColorsModel.addChangeListener(
    e -> toggleSecondary.run());
  toggleSecondary.run();
  return pane;
 }
 
 private JButton createColorButton (
   @TypeUseAnnotation ColorSelectionModel e) {
  JButton btn = ColorButtons.createColorButton(
    null, e, 
    getRootPane(), 
    null);
  btn.setPreferredSize(new Dimension(60, 25));
  btn.setVisible(true);
  btn.setMargin(new Insets(0, 0, 0, 0));
  btn.setFocusPainted(false);
  btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
  return btn;
 }
 private JPanel createContrastPanel() {
  JPanel panel = new JPanel();
  panel.setBorder(new TitledBorder(
       new EtchedBorder(EtchedBorder.RAISED, 
       null, null), 
       Messages.get(
         STRINGS[23]), TitledBorder.LEADING, 
       TitledBorder.TOP, null, null));
  panel.setLayout(new MigLayout(
    "",
    STRINGS[58],
    STRINGS[41]));
  JLabel lblPresets = new JLabel(
    Messages.get(STRINGS[6]));
  lblPresets.setToolTipText(Messages.get(STRINGS[19]));
  lblPresets.setHorizontalAlignment(SwingConstants.LEFT);
  panel.add(lblPresets, STRINGS[50]);
  contrastCombo = new JComboBox<>(
    new DefaultComboBoxModel<IntPairAccess>(
      new Vector<>(contrastPresets)));
  contrastCombo.setToolTipText(
    Messages.get(STRINGS[9]));
  panel.add(contrastCombo, STRINGS[1]);
  IntPairAccess preset = new Spacing(
    adjustments.getRadius(), 
    (int)(adjustments.getBrightness() * (100)), 
    adjustments.isToggled())
    .self();
  settings.setLineStyle(preset);
  contrastCombo.setSelectedItem(preset);
  contrastCombo.addActionListener(this::onContrastPresetSelected);
  JLabel radiusLabel = new JLabel(Messages.get(STRINGS[56]));
  radiusLabel.setToolTipText(Messages.get(STRINGS[30]));
  panel.add(radiusLabel, STRINGS[10]);
  radiusSlider =
    new JSlider(2, MAX_RADIUS);
  FormFactory.setupSliderWithFormatter(
    radiusSlider, 
    d -> String.format(STRINGS[7], d));
  radiusSlider.addChangeListener(
    e -> setRadius(radiusSlider.getValue(), 
      UpdateSource.SpinnerUpdate));
  radiusSlider.setToolTipText(
    Messages.get(STRINGS[29]));
  panel.add(radiusSlider, STRINGS[44]);
  JLabel lblBrightnesscontrastLabel = new JLabel(
    Messages.get(STRINGS[62]));
  lblBrightnesscontrastLabel.setToolTipText(
    Messages.get(STRINGS[61]));
  lblBrightnesscontrastLabel.setHorizontalAlignment(SwingConstants.LEFT);
  panel.add(lblBrightnesscontrastLabel, STRINGS[32]);
  
  brightnessSlider = new JSlider(-100, 100);
  brightnessSlider.setValue(0);
  FormFactory.setupSliderWithFormatter(
    brightnessSlider, 
    d -> String.format(STRINGS[42], d));
  brightnessSlider.addChangeListener(
    e -> setBrightness(brightnessSlider.getValue(), 
      UpdateSource.SpinnerUpdate));
  brightnessSlider.setToolTipText(
    Messages.get(STRINGS[20]));
  panel.add(brightnessSlider, STRINGS[48]);
  toggleCheckBox = new JCheckBox(Messages.get(STRINGS[5]), 
    adjustments.isToggled());
  toggleCheckBox.addActionListener(
    e -> setToggled(toggleCheckBox.isSelected(), 
       UpdateSource.SpinnerUpdate));
  panel.add(toggleCheckBox, STRINGS[33]);
  return panel;
 }
 private JPanel createBlurPanel() {
  JPanel panel = new JPanel();
  panel.setBorder(new TitledBorder(
       new EtchedBorder(EtchedBorder.RAISED, 
       null, null), Messages.get(
         STRINGS[17]), 
       TitledBorder.LEADING, 
       TitledBorder.TOP, null, null));
  panel.setLayout(new MigLayout(
    "",
    STRINGS[40],
    STRINGS[55]));
  
  JLabel blurLevelLabel = new JLabel(
    Messages.get(STRINGS[53]));
  blurLevelLabel.setToolTipText(Messages.get(STRINGS[8]));
  blurLevelLabel.setHorizontalAlignment(SwingConstants.LEFT);
  panel.add(blurLevelLabel, STRINGS[31]);
  blurCombo = new JComboBox<>(
    new DefaultComboBoxModel<IntTripleAccess>(
      new Vector<>(blurPresets)));
  blurCombo.setToolTipText(
    Messages.get(STRINGS[21]));
  panel.add(blurCombo, STRINGS[46]);
  IntTripleAccess preset 
    = new ProfileSettings(
     adjustments.getPasses(), 
      adjustments.getStrength(), 
     (int)
      adjustments.getThresholdLevel()).self();
   settings.setFillStyle(preset);
   blurCombo.setSelectedItem(preset);
   blurCombo.addActionListener(this::onBlurPresetSelected);
  JLabel passesLabel = new JLabel(
    Messages.get(STRINGS[15]));
  passesLabel.setToolTipText(Messages.get(STRINGS[43]));
  panel.add(passesLabel, STRINGS[13]);
  passesSlider =new JSlider(1, MAX_PASSES);
  FormFactory.setupSliderWithFormatter(passesSlider, (d)->String.format(STRINGS[34], d));
  passesSlider.addChangeListener(l ->setPasses(passesSlider.getValue(), 
    UpdateSource.SpinnerUpdate));
  passesSlider.setToolTipText(
    Messages.get(STRINGS[64]));
  panel.add(passesSlider, STRINGS[12]);
  JLabel lblStrength = new JLabel(
    Messages.get(STRINGS[59]));
  lblStrength.setToolTipText(Messages.get(STRINGS[39]));
  lblStrength.setHorizontalAlignment(SwingConstants.LEFT);
  panel.add(lblStrength, STRINGS[25]);
  strengthSlider =new JSlider(1, MAX_STRENGTH);
  FormFactory.setupSliderWithFormatter(strengthSlider, (d)->String.format(STRINGS[54], d));
  strengthSlider.addChangeListener(l -> setStrength(strengthSlider.getValue(), 
    UpdateSource.SpinnerUpdate));
  strengthSlider.setToolTipText(
    Messages.get(STRINGS[49]));
  panel.add(strengthSlider, STRINGS[14]);
  JLabel thresholdLabel = new JLabel(
    Messages.get(STRINGS[2]));
  thresholdLabel.setToolTipText(Messages.get(STRINGS[3]));
  
  panel.add(thresholdLabel, STRINGS[27]);
  thresholdSlider =new JSlider(1, MAX_STRENGTH);
  FormFactory.setupSliderWithFormatter(thresholdSlider, 
    (d)-> String.format(STRINGS[57], d));
  thresholdSlider.addChangeListener(l -> setThreshold(thresholdSlider.getValue(), 
    UpdateSource.SpinnerUpdate));
  thresholdSlider.setToolTipText(
    Messages.get(STRINGS[47]));
  panel.add(thresholdSlider, STRINGS[51]);
  return panel;
 }
 private void onContrastPresetSelected(
   ActionEvent e) {
  IntPairAccess preset = contrastCombo.getItemAt(
    contrastCombo.getSelectedIndex());
  applyContrastPreset(preset);
 }
 private void onBlurPresetSelected(ActionEvent e) {
  IntTripleAccess preset = blurCombo.getItemAt(
    blurCombo.getSelectedIndex());
  applyBlurPreset(preset);
 }
 private void applyContrastPreset(IntPairAccess preset) {
  setToggled(preset.isActive(), UpdateSource.ComboUpdate);
  setBrightness(preset.getRight(), 
    UpdateSource.ComboUpdate);
  setRadius(preset.getLeft(), UpdateSource.ComboUpdate);
  settings.getLineStyle().self();
 }
 private void applyBlurPreset(IntTripleAccess preset) {
  setThreshold(preset.getThird(), UpdateSource.ComboUpdate);
  setStrength(preset.getSecond(), UpdateSource.ComboUpdate);
  setPasses(preset.getFirst(), UpdateSource.ComboUpdate);
  settings.getFillStyle().self();
 }
 //all these methods are too similar.
 private void setBrightness(int brightness, UpdateSource source) {
  if (!updating) return;
   updating = false;
   float value = (float)brightness / 100.0F;
   settings.setRight(brightness);
   contrastPreset.setRight(brightness);
   if (source == UpdateSource.SpinnerUpdate
     || source == UpdateSource.GUIUpdate) {
    contrastCombo.setSelectedItem(
      contrastPreset.self());
   }
   if (source == UpdateSource.SpinnerUpdate
   || source == UpdateSource.ComboUpdate) {
   adjustments.setBrightness(
     value, true);
   }
if (source == UpdateSource.GUIUpdate
   || source == UpdateSource.ComboUpdate) {
   brightnessSlider
      .setValue(brightness);
   }
    updating = true; 
 }
 private void setRadius(double d, UpdateSource source) {
  if (!updating) return;
  updating = false;
  int radius = Double.valueOf(d).intValue();
  contrastPreset.setLeft(radius);
  settings.setLeft(radius);
  if (source == UpdateSource.SpinnerUpdate
    || source == UpdateSource.GUIUpdate) {
   contrastCombo.setSelectedItem(
     contrastPreset.self());
  }
  if (source == UpdateSource.SpinnerUpdate
  || source == UpdateSource.ComboUpdate) {
  adjustments.setRadius(
    radius, true);
  }
if (source == UpdateSource.GUIUpdate
  || source == UpdateSource.ComboUpdate) {
  radiusSlider
    .setValue(radius);
  }
   updating = true; 
 }
 private void setToggled(boolean b, UpdateSource source) {
  if (!updating) return;
  updating = false;
   
  settings.setActive(b);
  contrastPreset.setActive(b);
  if (source == UpdateSource.SpinnerUpdate
    || source == UpdateSource.GUIUpdate) {
   contrastCombo.setSelectedItem(
     contrastPreset.self());
  }
  if (source == UpdateSource.SpinnerUpdate
  || source == UpdateSource.ComboUpdate) {
  adjustments.setToggled(
    b ? 1 : 0, true);
  }
if (source == UpdateSource.GUIUpdate
  || source == UpdateSource.ComboUpdate) {
  toggleCheckBox
    .setSelected(b);
  }
   updating = true; 
 }
 private void setPasses(int b, UpdateSource source) {
  if (!updating) return;
  updating = false;
   settings.setFirst(b);
  blurPreset.setFirst(b);
  if (source == UpdateSource.SpinnerUpdate
    || source == UpdateSource.GUIUpdate) {
   blurCombo.setSelectedItem(
     blurPreset.self());
  }
  if (source == UpdateSource.SpinnerUpdate
  || source == UpdateSource.ComboUpdate) {
  adjustments.setPasses(
     b, true);
  }
if (source == UpdateSource.GUIUpdate
  || source == UpdateSource.ComboUpdate) {
  passesSlider
    .setValue(b);
  }
   updating = true; 
 }
 private void setStrength(int b, UpdateSource source) {
  if (!updating) return;
   updating = false;
   settings.setSecond(b);
   blurPreset.setSecond(b);
  if (source == UpdateSource.SpinnerUpdate
    || source == UpdateSource.GUIUpdate) {
   blurCombo.setSelectedItem(
     blurPreset.self());
  }
  if (source == UpdateSource.SpinnerUpdate
  || source == UpdateSource.ComboUpdate) {
  adjustments.setStrength(
     b, true);
  }
if (source == UpdateSource.GUIUpdate
  || source == UpdateSource.ComboUpdate) {
  strengthSlider
    .setValue(b);
  }
   updating = true; 
 }
 private void setThreshold(int b, UpdateSource source) {
  if (!updating) return;
  updating = false;
   settings.setThird(b);
   blurPreset.setThird(b);
  if (source == UpdateSource.SpinnerUpdate
    || source == UpdateSource.GUIUpdate) {
   blurCombo.setSelectedItem(
     blurPreset.self());
  }
  if (source == UpdateSource.SpinnerUpdate
  || source == UpdateSource.ComboUpdate) {
  adjustments.setThreshold(
     b, true);
  }
if (source == UpdateSource.GUIUpdate
  || source == UpdateSource.ComboUpdate) {
  thresholdSlider
    .setValue(b);
  }
   updating = true; 
 }
 private void saveColors(Color primary, Color secondary) {
    AppConfig.getInstance().getComponentStyle().setColors(primary, secondary);
  }
  public static boolean isSupported(String[] properties) {
    return false;
  }
 private static final String[] STRINGS;
  static {
   // decodes two groups of length-prefixed chunks, each group with its own key
   String[] decoded = new String[65];
   int count = 0;
   String data = "";
   int dataLength = "".length();
   char chunkLength = '\t';
   int key = 15;
   boolean secondGroup = false;
   int pos = -1;
   if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
    pos++;
    char[] _b2 = data.substring(pos, pos + chunkLength).toCharArray();
    int _i = 0;
    do {
     _b2[_i] ^= (key ^ (_i % 7 != 0 ? _i % 7 != 1 ? _i % 7 != 2 ? _i % 7 != 3 ? _i % 7 != 4 ? _i % 7 != 5 ? 31 : 106 : 91 : 41 : 62 : 9 : 6));
     _i++;
    } while (_b2.length > _i);
    decoded[count++] = new String(_b2).intern();
    if ((pos += chunkLength) < dataLength) {
     chunkLength = data.charAt(pos);
     continue;
    }
    if (secondGroup) {
     break;
    }
    secondGroup = true;
    data = "";
    dataLength = "".length();
    chunkLength = '\u0006';
    key = 95;
    pos = -1;
   }
   STRINGS = decoded;
  }

 public void loadSettings() {
  try {
    updating = true;
    final double d 
      = (Double)adjustments.getPreferences()
       .getValue(STRINGS[4]);
    adjustments.applyStoredValue(d, false);
    setRadius(adjustments.getRadius(), UpdateSource.GUIUpdate);
    setToggled(adjustments.isToggled(), UpdateSource.GUIUpdate);
    setStrength(adjustments.getStrength(), UpdateSource.GUIUpdate);
    setPasses(adjustments.getPasses(), UpdateSource.GUIUpdate);
    setThreshold((int)adjustments.getThreshold(), UpdateSource.GUIUpdate);
    final int y = (int)(adjustments.getBrightness() * 100D);
    brightnessSlider.setValue(y);
  } catch (Exception ex) {
    Log.LOG.debug(Log.describe(ex));
  } finally {
   updating = true;
 }
}
 
}
