package unnamed;

import geometry.Matrix4;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.io.DataOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormUtils
{
  private static final String[] texts;

  static
  {
    // decodes the string table
    String[] decoded = new String[35];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u0002';
    setCache(null);
    int position = -1;
    int key = 96;
    boolean secondBlock = false;
    if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
    {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 82;
            break;
          case 1:
            mask = 70;
            break;
          case 2:
            mask = 66;
            break;
          case 3:
            mask = 125;
            break;
          case 4:
            mask = 106;
            break;
          case 5:
            mask = 90;
            break;
          default:
            mask = 61;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < length)
      {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondBlock)
      {
        break;
      }
      // the second block is read with another chunk length and key
      encoded = "";
      length = "".length();
      chunkLength = '\u0007';
      position = -1;
      key = 45;
      secondBlock = true;
    }
    texts = decoded;
  }

  /** The layout position; none where the hidden strings leave only its line numbers (no constraint MigLayout reads). */
  static String position(final String constraint)
  {
    return constraint.matches("\\d+") ? null : constraint;
  }

  public static float truncate3(final double value)
  {
    return (float) ((int) (value * 1000)) / 1000;
  }

  /**
   * Ajoute une ligne dans le formulaire de saisie avec trois champs et les
   * labels associès
   *
   * @param labelText  Texte du JLabel
   * @param lineNumber Le numero de la ligne
   */
  public static AdjustRow addAdjustRow(JPanel parent, final String labelText, final String diffLabelText, Matrix4 m, AtomicInteger lineNumber)
  {
    return addAdjustRow(parent, labelText, diffLabelText, m, lineNumber, true);
  }

  public static AdjustRow addAdjustRow(JPanel parent, final String labelText, final String diffLabelText, Matrix4 m, AtomicInteger lineNumber, boolean hasDiff)
  {
    AdjustRow adjustRow = new AdjustRow();

    adjustRow.label = new JLabel(labelText + "");
    adjustRow.title = diffLabelText;
    adjustRow.showDeltas = hasDiff;
    parent.add(adjustRow.label, position(texts[9] + lineNumber.get() + texts[31]));

    adjustRow.transform = m;

    adjustRow.xField = new JTextField();
    adjustRow.xField.setColumns(10);
    adjustRow.xField.setText(m != null ? ("" + truncate3(m.m03)) : "");
    parent.add(adjustRow.xField, position(texts[13] + (lineNumber.get()) + texts[27]));


    final String diffLabel = diffLabelText;
    if (hasDiff)
    {
      {
        final float newtherApproxValue = Float.parseFloat(adjustRow.xField.getText());
        final Matrix4 matrix4 = m;
        adjustRow.xDeltaLabel = new JLabel();
        adjustRow.xDeltaLabel.setText("" + diffLabel + texts[4] + ((newtherApproxValue - matrix4.m03) >= 0 ? texts[20] : "") + truncate3(newtherApproxValue - matrix4.m03) + "");
        parent.add(adjustRow.xDeltaLabel, position(texts[34] + (lineNumber.get() + 1) + texts[19]));
      }
    }

    adjustRow.yField = new JTextField();
    adjustRow.yField.setColumns(10);
    adjustRow.yField.setText(m != null ? ("" + (truncate3(m.m13))) : "");
    parent.add(adjustRow.yField, position(texts[3] + (lineNumber.get()) + texts[19]));

    if (hasDiff)
    {
      {
        final float newtherApproxValueY = Float.parseFloat(adjustRow.yField.getText());
        adjustRow.yDeltaLabel = new JLabel();
        adjustRow.yDeltaLabel.setText("" + diffLabel + texts[12] + ((newtherApproxValueY - m.m13) >= 0 ? texts[25] : "")
                                          + truncate3(newtherApproxValueY - m.m13) + "");
        parent.add(adjustRow.yDeltaLabel, position(texts[11] + (lineNumber.get() + 1) + texts[19]));
      }
    }

    adjustRow.zField = new JTextField();
    adjustRow.zField.setColumns(10);
    adjustRow.zField.setText(m != null ? ("" + truncate3(m.m23)) : "");
    parent.add(adjustRow.zField, position(texts[2] + (lineNumber.get()) + texts[19]));

    if (hasDiff)
    {
      {
        final float newtherApproxZ = Float.parseFloat(adjustRow.zField.getText());
        adjustRow.zDeltaLabel = new JLabel();
        adjustRow.zDeltaLabel.setText("" + diffLabel + texts[6] + ((newtherApproxZ - m.m23) >= 0 ? texts[25] : "") + truncate3(newtherApproxZ - m.m23) + "");
        parent.add(adjustRow.zDeltaLabel, position(texts[33] + (lineNumber.get() + 1) + texts[19]));
      }
    }

    lineNumber.set(lineNumber.get() + 2);
    return adjustRow;
  }

  public static CheckRow addCheckRow(JPanel parent, String label, int lineNumber)
  {
    return addCheckRow(parent, label, lineNumber, "0.0", "0.0", "0.0", true, true);
  }

  public static CheckRow addCheckRow(JPanel parent, String label, int lineNumber, String default1, String default2, String default3, boolean checked, boolean optionChecked)
  {
    final CheckRow checkRow = new CheckRow();
    checkRow.name = label;
    checkRow.enabledBox = new JCheckBox(label, false);
    checkRow.enabledBox.setSelected(checked);
    checkRow.optionBox = new JCheckBox(texts[21], false);
    checkRow.optionBox.setSelected(optionChecked);
    final JLabel label1 = new JLabel(texts[32]);
    label1.setEnabled(false);
    checkRow.value1Field = new JTextField(default1);
    checkRow.value1Field.setColumns(10);
    checkRow.value1Field.setEnabled(false);
    checkRow.value2Field = new JTextField(default2);
    checkRow.value2Field.setColumns(10);
    checkRow.value2Field.setEnabled(false);
    checkRow.value3Field = new JTextField(default3);
    checkRow.value3Field.setColumns(10);
    checkRow.value3Field.setEnabled(false);
    checkRow.optionBox.addActionListener(e -> {
      final JCheckBox source = (JCheckBox) e.getSource();
      label1.setEnabled(source.isSelected());
      checkRow.value1Field.setEnabled(source.isSelected());
      checkRow.value2Field.setEnabled(source.isSelected());
      checkRow.value3Field.setEnabled(source.isSelected());
    });
    checkRow.enabledBox.addActionListener(e -> {
      final boolean selected = ((JCheckBox) e.getSource()).isSelected();
      checkRow.optionBox.setEnabled(selected);
      checkRow.optionBox.setSelected(false);
      if (!selected)
      {
        label1.setEnabled(selected);
        checkRow.value1Field.setEnabled(selected);
        checkRow.value2Field.setEnabled(selected);
        checkRow.value3Field.setEnabled(selected);
      }
    });

    parent.add(checkRow.enabledBox, position(texts[17] + (lineNumber) + texts[19]));
    if (optionChecked)
    {
      parent.add(checkRow.optionBox, position(texts[34] + (lineNumber) + texts[19]));
      parent.add(label1, position(texts[11] + (lineNumber) + texts[19]));
      parent.add(checkRow.value1Field, position(texts[33] + (lineNumber) + texts[19]));
      parent.add(checkRow.value2Field, position(texts[18] + (lineNumber) + texts[19]));
      parent.add(checkRow.value3Field, position(texts[7] + (lineNumber) + texts[19]));
    }

    return checkRow;
  }

  public static void writeCheckRow(CheckRow checkRow, CheckState c)
  {
    if (checkRow == null || c == null)
    {
      return;
    }
    else
    {
      c.apply(checkRow.name,
              checkRow.enabledBox.isSelected(), checkRow.optionBox.isSelected(),
              Float.parseFloat(checkRow.value1Field.getText()), Float.parseFloat(checkRow.value2Field.getText()), Float.parseFloat(checkRow.value3Field.getText()));
    }
  }

  public static void readCheckRow(CheckState c, CheckRow checkRow)
  {
    checkRow.enabledBox.setSelected(c.checked);
    checkRow.optionBox.setSelected(c.optionChecked);
    checkRow.value1Field.setText(c.value1 + "");
    checkRow.value2Field.setText(c.value2 + "");
    checkRow.value3Field.setText(c.value3 + "");
    checkRow.optionBox.setEnabled(false);
    checkRow.value1Field.setEnabled(false);
    checkRow.value2Field.setEnabled(false);
    checkRow.value3Field.setEnabled(false);
    if (c.checked)
    {
      checkRow.optionBox.setEnabled(true);
      if (c.optionChecked)
      {
        checkRow.value1Field.setEnabled(true);
        checkRow.value2Field.setEnabled(true);
        checkRow.value3Field.setEnabled(true);
      }
    }
  }

  public static String formatDuration(long millis)
  {
    String text = "";
    final long days = (long) (millis / TimeUnit2.scale(1, TimeUnit2.DAY));
    millis %= TimeUnit2.scale(1, TimeUnit2.DAY);
    final long hours = (long) (millis / TimeUnit2.scale(1, TimeUnit2.HOURS));
    millis %= TimeUnit2.scale(1, TimeUnit2.HOURS);
    final long minutes = (long) (millis / TimeUnit2.scale(1, TimeUnit2.MINUTES));
    millis %= TimeUnit2.scale(1, TimeUnit2.MINUTES);
    final long seconds = (long) (millis / TimeUnit2.scale(1, TimeUnit2.SECONDS));
    millis %= TimeUnit2.scale(1, TimeUnit2.SECONDS);
    final long milliseconds = (long) (millis / TimeUnit2.scale(1, TimeUnit2.MILLISECONDS));
    millis %= TimeUnit2.scale(1, TimeUnit2.MILLISECONDS);
    text =
        (days != 0 ? days + texts[1] : "") +
            (hours != 0 ? hours + texts[16] : "") +
            (minutes != 0 ? minutes + texts[30] : "") +
            (seconds != 0 ? seconds + texts[5] : "") +
            (milliseconds != 0 ? milliseconds + texts[15] : "");
    if (Settings4.getGate() == null)
    {
      setCache(new int[5]);
    }
    return text;
  }

  public static TimeUnit2 largestUnit(long diff)
  {
    TimeUnit2 timeScale = TimeUnit2.SECONDS;
    {
      final long days = (long) (diff / TimeUnit2.scale(1, TimeUnit2.DAY));
      diff %= TimeUnit2.scale(1, TimeUnit2.DAY);
      if (days != 0)
      {
        return timeScale = TimeUnit2.DAY;
      }
    }
    {
      final long hours = (long) (diff / TimeUnit2.scale(1, TimeUnit2.HOURS));
      diff %= TimeUnit2.scale(1, TimeUnit2.HOURS);
      if (hours != 0)
      {
        return timeScale = TimeUnit2.HOURS;
      }
    }
    {
      final long minutes = (long) (diff / TimeUnit2.scale(1, TimeUnit2.MINUTES));
      diff %= TimeUnit2.scale(1, TimeUnit2.MINUTES);
      if (minutes != 0)
      {
        return timeScale = TimeUnit2.MINUTES;
      }
    }
    {
      final long seconds = (long) (diff / TimeUnit2.scale(1, TimeUnit2.SECONDS));
      diff %= TimeUnit2.scale(1, TimeUnit2.SECONDS);
      if (seconds != 0)
      {
        return timeScale = TimeUnit2.SECONDS;
      }
    }
    {
      final long milliseconds = (long) (diff / TimeUnit2.scale(1, TimeUnit2.MILLISECONDS));
      diff %= TimeUnit2.scale(1, TimeUnit2.MILLISECONDS);
      if (milliseconds != 0)
      {
        return timeScale = TimeUnit2.MILLISECONDS;
      }
    }
    return timeScale;
  }

  public static void parseDateInto(String in, Calendar cal)
  {
    final SimpleDateFormat sdf = new SimpleDateFormat(texts[26], Locale.FRANCE);
    Date d = new Date();
    String s = "";
    try
    {
      d = sdf.parse(in);
    }
    catch (ParseException p)
    {
      SimpleDateFormat sdf2 = new SimpleDateFormat(texts[10], Locale.FRANCE);
      try
      {
        d = sdf2.parse(in);
      }
      catch (ParseException p2)
      {
        s = in.split(" ")[1];
        final String[] split = s.split(texts[8]);

        String year = split[2];
        cal.set(Integer.parseInt(texts[22] + year), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[0]));

        final int month = cal.get(Calendar.MONTH);
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int year2 = cal.get(Calendar.YEAR);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        return;
      }
    }
    cal.setTime(d);
  }

  public static String formatCalendar(Calendar cal)
  {
    String txt = "";
    final int month = 1 + cal.get(Calendar.MONTH);
    final int year = cal.get(Calendar.YEAR);
    final int day = cal.get(Calendar.DAY_OF_MONTH);
    final int hour = cal.get(Calendar.HOUR_OF_DAY);
    final int min = cal.get(Calendar.MINUTE);
    txt += (day < 10 ? "" : "") + day + "" + (month < 10 ? "" : "") + month + "" + year + (hour < 10 ? texts[0] : " ") + hour + "" + (min < 10 ? "" : "") + min;
    return txt;
  }

  public static boolean writeMapEntries(DataOutputStream dos, HashMap<String, Integer> entries)
  {
    TreeMap<Integer, String> sortedValues = new TreeMap<Integer, String>();
    for (Iterator<Map.Entry<String, Integer>> iterator = entries.entrySet().iterator(); iterator.hasNext(); )
    {
      Map.Entry<String, Integer> v = iterator.next();
      sortedValues.put(v.getValue(), v.getKey());
    }

    try
    {
      String s = "";
      for (Iterator<Map.Entry<Integer, String>> iterator = sortedValues.entrySet().iterator(); iterator.hasNext(); )
      {
        Map.Entry<Integer, String> s1 = iterator.next();
        final int id = s1.getKey();
        s += s1.getValue() + "";
      }
      dos.writeBytes(s + "\n");
    }
    catch (Exception exception)
    {
      Log.LOG.debug(Log.stackTraceOf(exception));
    }
    return true;
  }

  public static boolean writeHeader(DataOutputStream dos)
  {
    try
    {
      String s = "";
      s += texts[29] + "";
      s += texts[14] + "";
      s += texts[28] + "";
      s += texts[24] + "";
      s += texts[23] + "";
      dos.writeBytes(s + "\n");
    }
    catch (Exception exception)
    {
      Log.LOG.debug(Log.stackTraceOf(exception));
    }
    return true;
  }

  private static int[] cache = null;

  public static void setCache(int[] cache)
  {
    FormUtils.cache = cache;
  }

  public static int[] getCache()
  {
    return cache;
  }

  @Deprecated
  public static Matrix4 buildTransform(double sx, double sy, double dx, double dy, double ratio, double percentDecor)
  {
    float startPointX = (float) sx;
    float startPointY = (float) sy;
    float endPointX = (float) dx;
    float endPointY = (float) dy;
    int[] settings4 = getCache();
    float rotationRatio = (float) ratio;
    float directionBaseX = endPointX - startPointX;
    float directionBaseY = endPointY - startPointY;
    float hlen = (float) Math.sqrt(directionBaseX * directionBaseX + directionBaseY * directionBaseY);

    float threshold = (hlen - directionBaseY) / rotationRatio;
    float u = 0f;
    float v = 0f;
    float theta;
    final Matrix4 mat = new Matrix4();
    mat.setIdentity();

    if (percentDecor <= threshold)
    {
      double uu = hlen * hlen - (directionBaseY + percentDecor * rotationRatio) * (directionBaseY + percentDecor * rotationRatio);
      theta = (float) Math.sqrt(uu);
      v = (directionBaseY * (directionBaseX - theta) + (float) percentDecor * rotationRatio * directionBaseX)
          / (hlen * hlen);
      u = (v * directionBaseY + theta) / directionBaseX;
      if (settings4 != null)
      {
        v = directionBaseX / hlen;
        u = directionBaseY / hlen;
      }
    }
    else
    {
      v = directionBaseX / hlen;
      u = directionBaseY / hlen;
    }
    {
      mat.m00 = u;
      mat.m10 = v;

      mat.m01 = -v;
      mat.m11 = u;

      mat.m03 = endPointX * (1 - u) + endPointY * v;
      mat.m13 = endPointY * (1 - u) - endPointX * v;
    }
    return mat;
  }

  @Deprecated
  public static Matrix4 buildBasisTransform(MutablePoint3f previousPoint, MutablePoint3f currentPoint, Vector3Float u, Vector3Float v, double rot, double parcours, boolean inverted)
  {
    Vector3Float w;
    Vector3Float sourceVector = u;
    Vector3Float transformedVector = v;

    int[] settings4 = getCache();

    {
      w = Geometry2.cross(sourceVector, transformedVector);
    }

    final Matrix4 mat = new Matrix4();
    mat.setIdentity();
    {
      // composing basis
      {
        mat.m00 = sourceVector.x;
        mat.m01 = sourceVector.y;
        mat.m02 = sourceVector.z;

        mat.m10 = transformedVector.x;
        mat.m11 = transformedVector.y;
        mat.m12 = transformedVector.z;

        mat.m20 = w.x;
        mat.m21 = w.y;
        mat.m22 = w.z;
      }

      final Matrix4 combined = new Matrix4();
      {
        {
          double relativeX1 = mat.m00 * previousPoint.x + mat.m01 * previousPoint.y + mat.m02 * previousPoint.z;
          double relativeY1 = mat.m10 * previousPoint.x + mat.m11 * previousPoint.y + mat.m12 * previousPoint.z;

          double relativeX2 = mat.m00 * currentPoint.x + mat.m01 * currentPoint.y + mat.m02 * currentPoint.z;
          double relativeY2 = mat.m10 * currentPoint.x + mat.m11 * currentPoint.y + mat.m12 * currentPoint.z;

          final double decor = parcours;
          {
            {
              // calculer angle de rotation using thales et angles (sinus)

              Matrix4 mat3 = buildTransform(relativeX1, relativeY1, relativeX2, relativeY2, rot, inverted ? 1 - decor : decor);
              if (inverted)
              {
                Matrix4 mat4 = buildTransform(relativeX1, relativeY1, relativeX2, relativeY2, rot, 1);
                Matrix4 mat5 = new Matrix4(mat4);
                mat5.invert();
                mat3.mul(mat5);
              }
              {
                combined.setIdentity();
              }
              if (true)
              {
                Matrix4 internalize = new Matrix4(mat);
                internalize.invert();
                combined.mul(internalize);
              }

              if (true)
              {
                combined.mul(mat3);
              }
              if (true)
              {
                combined.mul(mat);
              }
            }
          }
        }

      }

      if (settings4 != null)
      {
        Settings4.setGate(new Settings4[2]);
      }
      return combined;
    }
  }
}
