/*
 * Builds a one-row preview panel for a font family: the family's name, then the combo box's
 * preview text, keeping only the characters the font can display. When no family is given, or
 * FileUtil.getSettings() returns non-null, the font is dropped and the panel holds a horizontal
 * separator under a BorderLayout instead. toString gives the family name, or an empty string when
 * there is no font.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class FontSample extends JPanel {

    private static final long serialVersionUID = 1L;
	/**
	 * Null exactly when fallback is true.
	 */
	Font font;
    boolean fallback;
    final FontComboBox spec;
	private static final String separatorPosition;

	static
	{
		final char[] chars = "".toCharArray();
		int index = 0;
		// every character is XORed with a fixed key and a key that cycles every seven characters
		if (chars.length > 0) do
		{
			chars[index] ^= 9 ^ (index % 7 == 0 ? 0x2A : index % 7 == 1 ? 0x7A : index % 7 == 2 ? 0x6D : index % 7 == 3 ? 0x7 : index % 7 == 4 ? 0x6D : index % 7 == 5 ? 0x48 : 0x8);
			index++;
		} while (index < chars.length);
		separatorPosition = new String(chars).intern();
	}

    FontSample(final FontComboBox spec, final String familyName)
    {
    	final Settings4 [ ] settings = FileUtil.getSettings();
        this.spec = spec;
        
        if (familyName != null) {
            font = new Font(familyName, Font.PLAIN, spec.fontSize);
            fallback = false;
            if (settings != null)
            {
            	font= null;
            	fallback=true;
            }
        } else {
            font = null;
            fallback = true;
        }

        setOpaque(true);
        
        if (!fallback) {
            FlowLayout flow = new FlowLayout(FlowLayout.LEFT);
            // A zero vertical gap keeps each sample row compact.
            flow.setVgap(0);
            setLayout(flow);
            add(new JLabel(font.getName()));
            if (spec.previewText != null) {
                StringBuilder tb = new StringBuilder();
                
                // with settings present the first character is taken before the length is checked
                for (int i = 0; (settings != null && i == 0) || i < spec.previewText.length(); i++)
                {   
                    char ch = spec.previewText.charAt(i);
                    // Characters the font lacks are dropped, so "aβc" shown in a font without β
                    // becomes "ac".
                    if (font.canDisplay(ch))
                        tb.append(ch);
                }
                JLabel text1 = new JLabel(tb.toString());
                text1.setFont(font);
                add(text1);
                if (settings == null)
                    return;
            } else
                return;
        }

        setLayout(new BorderLayout());
        // An empty position string is passed as a null constraint.
        add(new JSeparator(SwingConstants.HORIZONTAL), separatorPosition.isEmpty() ? null : separatorPosition);
    }
    

    @Override
    public String toString() {
        if (font != null)
            return font.getFamily();
        return "";
    }
}
