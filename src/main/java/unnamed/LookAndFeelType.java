package unnamed;

import java.util.function.Supplier;

import javax.swing.LookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.fast.FastLookAndFeel;
import com.jtattoo.plaf.graphite.GraphiteLookAndFeel;
import com.jtattoo.plaf.hifi.HiFiLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.jtattoo.plaf.noire.NoireLookAndFeel;
import com.jtattoo.plaf.texture.TextureLookAndFeel;

/**
 * The themes of the program, in the order of the theme lists: the JTattoo looks and Nimbus.
 */
public enum LookAndFeelType {
	AERO(AeroLookAndFeel::new),
	FAST(FastLookAndFeel::new),
	MCWIN(McWinLookAndFeel::new),
	ALUMINIUM(AluminiumLookAndFeel::new),
	GRAPHITE(GraphiteLookAndFeel::new),
	HIFI(HiFiLookAndFeel::new),
	NOIRE(NoireLookAndFeel::new),
	TEXTURE(TextureLookAndFeel::new),
	NIMBUS(NimbusLookAndFeel::new);

	private final Supplier<LookAndFeel> factory;

	LookAndFeelType(Supplier<LookAndFeel> factory) {
		this.factory = factory;
	}

	/** The name the theme is saved under. */
	public String getName() {
		return name();
	}

	/** The name of the look and feel, as shown to the user. */
	public String getTitle() {
		return factory.get().getName();
	}

	/** The position of the theme in the theme lists. */
	public int getIndex() {
		return ordinal();
	}

	/** The theme at a position of the theme lists. */
	public static LookAndFeelType fromIndex(int index) {
		return values()[index];
	}
}
