/*
 * Builds a titled, etched-border panel holding one PageItem per KeyBinding and keeps their
 * candidates checked for duplicates. Every PageItem gets the same onChange callback, which runs
 * the caller's optional Runnable and then refresh(). refresh() clears all highlights and
 * re-highlights every candidate that matches another. The remaining methods combine PageItem state
 * (validity, completeness) or pass an apply call to the one item whose binding source matches.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.keys.KeyBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class OptionGroupPanel extends JPanel
{
    private static final long serialVersionUID = -7592507716837883231L;

    /**
     * Filled only by createPanel, in the same order as the bindings, and read by every check
     * below.
     */
    @TypeUseAnnotation private final List<PageItem> panels = new ArrayList<>();
    @TypeUseAnnotation private final List<KeyBinding> items;
    public OptionGroupPanel(@TypeUseAnnotation List<KeyBinding> bindings, @TypeUseAnnotation String name, @TypeUseMarker Runnable runnable)
    {
        // The layout constraints come from the static string table, so strings must be initialised
        // before any instance exists, which the static block below guarantees.
        super(new MigLayout(strings[0], strings[5], strings[2]));
		// A null list fails here with NullPointerException before any component is built.
		this.items = Objects.requireNonNull(bindings);

		// This must be assigned before buildLayout runs, because createPanel hands onChange to
		// each PageItem and would otherwise pass null.
		onChange = () -> {
			if(runnable != null){
				runnable.run();
			}
			refresh();
		};

		setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), name));
        buildLayout();
    }

    protected final void buildLayout()
    {
    	// Each binding replaces the layout with the second set of constraints and adds its panel;
    	// with an empty list the constructor's layout stays and no panels exist.
    	for (KeyBinding b : items){
    		setLayout(new MigLayout(strings[1], strings[3], strings[4]));
    		add(createPanel(b));
    	}
    }

    @TypeUseMarker private final Runnable onChange;
    private JPanel createPanel(@TypeUseAnnotation KeyBinding b)
    {
        PageItem pp = new PageItem(b, onChange);
        panels.add(pp);
        return pp;
    }

    public void refresh()
    {
        matchPairs();
    }

    /**
     * Returns the number of matching pairs, not items: three mutually equal candidates give pairs
     * (0,1), (0,2) and (1,2), so 3, and all three end up highlighted.
     */
    public int matchPairs()
    {
        int numDups = 0;
        List<Candidate> candidates = new ArrayList<>();
        for (PageItem p : panels)
            candidates.addAll(p.getCandidates());
        // Highlights are cleared first so that a candidate no longer duplicated loses its
        // highlight from an earlier pass.
        for (Candidate c : candidates)
            c.setHighlighted(false);
        for (int i =0; i < candidates.size(); i++) {
            for (int j =i + 1; j < candidates.size(); j++) {
                Candidate w1 = candidates.get(i);
                Candidate w2 = candidates.get(j);
                if (w1.sameAs(w2)) {
                    w1.setHighlighted(true);
                    w2.setHighlighted(true);
                    numDups++;
                }
            }
        }
        return numDups;
    }
    
    /**
     * With no panels this returns true, and it stops at the first invalid item.
     */
    public boolean allValid() {
    	for (PageItem p : panels)
            if (!p.isInputValid()) return false;
    	return true;
    }
    
    public boolean allComplete() {
    	for (PageItem p : panels)
            if (!p.isComplete()) return false;
    	return true;
    }
    
    /**
     * The source is compared by reference, so only the identical key object matches. The first
     * match decides the result, and false means no panel holds that key.
     */
    public boolean applyTo(PropertyKey2 key, String path) {
    	for (PageItem p : panels) if (p.getBinding().getSource() == key) {
			   return p.apply(path);
		}
    	return false;
	}
    
    private static final String[] strings;
    // decodes the string table
    static {
		int index = 0;
		String[] result = new String[6];
		String encoded = "";
		char code = 6;
		int length = "".length();
		int position = -1;
		if (encoded.isEmpty()) Arrays.fill(result, ""); else outer: while (true) {
			// Reads segments in turn, where the char before each segment gives its length, and
			// XORs every char with the current key and a mask that cycles by position modulo 7.
			int key = 109;
			position++;
			String current = encoded.substring(position, position + code);
			int state = -1;
			while (true) {
				char[] characters = current.toCharArray();
				int charPos = 0;
				do {
					int mask;
					switch (charPos % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 35;
						break;
					}
					characters[charPos] ^= key ^ mask;
					charPos++;
				} while (charPos < characters.length);
				current = new String(characters).intern();
				switch (state) {
				case 0:
					result[index++] = current;
					position += code;
					if (position < length) {
						code = encoded.charAt(position);
					} else
						break outer;
					break;
				default:
					result[index++] = current;
					position += code;
					if (position < length) {
						code = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					length = "".length();
					code = 2;
					position = -1;
					break;
				}
				key = 126;
				position++;
				current = encoded.substring(position, position + code);
				state = 0;
			}
		}
		strings = result;
	}
}
