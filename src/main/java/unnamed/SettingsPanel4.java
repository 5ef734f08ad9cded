/*
 * Builds a settings panel with two choice sliders (quality and detail, each cut to the allowed
 * maximum level), three numeric spinners, and save and reset buttons. Two SettingsData snapshots
 * are kept: `defaults` holds the live edited values and `settings` holds what gets written to the
 * settings file. One shared listener copies every control into `defaults`, pushes some values to
 * Session or the 3D viewports, then applies `defaults` and marks all viewports dirty. Save copies
 * `defaults` into `settings` and writes the file. Reset loads the saved config, writes it, and
 * moves the controls back while a flag stops the listener. When settings are overridden, only a
 * label is shown and the panel is disabled.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import java.awt.event.ActionListener;

import net.miginfocom.swing.MigLayout;

public class SettingsPanel4 extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	@TypeUseAnnotation protected final ComponentHost owner;
	private SliderSpinnerPanel levelBox, styleBox, sizeSpinner, widthSpinner, limitSpinner;

	private JButton saveButton, resetButton;
	
	/**
	 * Both start from the same captureCurrent() state, then diverge as the listener edits
	 * `defaults` until save copies it back.
	 */
	SettingsData 
		defaults, settings;
	@TypeUseAnnotation private AppContext2 getScene(){
		return owner.getContext();
	}
	public SettingsPanel4(@TypeUseAnnotation ComponentHost host){
		owner = Objects.requireNonNull(host);
		buildUi();
	}
	public final JPanel buildUi() {
		File file = owner.getContext().getDataDir().resolve(strings[17]).toFile();
		settings = SettingsData.captureCurrent();
		defaults = SettingsData.captureCurrent();
		List<String> qualities = new ArrayList<String>(
			Arrays.asList(QualityLevel.NONE.getLabel().toString(), QualityLevel.MEDIUM.getLabel().toString(), QualityLevel.HIGH.getLabel().toString())
		);
		// The labels are cut to the highest allowed level: if maxQuality's ordinal is 1,
		// subList(0, 2) keeps only the first two, and the slider can't go past it.
		if (SettingsData.maxQuality.ordinal() < QualityLevel.HIGH.ordinal())
			qualities = qualities.subList(0, SettingsData.maxQuality.ordinal() + 1);
		levelBox = new SliderSpinnerPanel(
			Messages2.get(strings[3]), 
			qualities.toArray(new String[]{}), 
			settings.getQuality().ordinal()
		);
		List<String> sizes = new ArrayList<String>( 
			Arrays.asList(
				Messages2.get(strings[5]),
				Messages2.get(strings[16]),
				Messages2.get(strings[7])
			)
		);
		if (SettingsData.maxDetail.ordinal() < SizeLevel.MEDIUM.ordinal())
			sizes = sizes.subList(0, SettingsData.maxDetail.ordinal() + 1);
		styleBox = new SliderSpinnerPanel(
			Messages2.get(strings[14]),
			sizes.toArray(new String[]{}),
			settings.getDetail().ordinal()
		);
		sizeSpinner = new SliderSpinnerPanel(Messages2.get(strings[10]), 1, Surface.MIN, Session.maxFor(false));
		widthSpinner = new SliderSpinnerPanel(Messages2.get(strings[6]), 1, Surface.MIN, Session.maxFor(true));
		limitSpinner = new SliderSpinnerPanel(Messages2.get(strings[8]), 1, 15, 50);
		// Stops the shared listener from reacting while reset moves the controls itself, so those
		// programmatic changes don't apply or refresh again.
		AtomicBoolean updating = new AtomicBoolean(false);
		sizeSpinner.setEnabled(styleBox.getValue() > 1);
		widthSpinner.setEnabled(styleBox.getValue() > 0);
		saveButton = new JButton(Messages.format(strings[4], new Object[0]));
		saveButton.setToolTipText(strings[2]);
		resetButton = new JButton(Messages.format(strings[13], new Object[0]));
		resetButton.setToolTipText(strings[12]);
		// Every control shares this listener, so each change rebuilds `defaults` from all five
		// controls' current values, not just the one that fired.
		ActionListener qualityListener =  event->
			{
				if (updating.get())
					return;
				defaults.setAll(
					QualityLevel.fromIndex(levelBox.getValue()),
					SizeLevel.fromIndex(styleBox.getValue()),
					false,
					sizeSpinner.getValue(),
					widthSpinner.getValue()
				);
				Integer detailVal = styleBox.getValue();
				// The size spinner is usable only when the detail index is above 0, and the width
				// spinner only when it is above 1.
				sizeSpinner.setEnabled(detailVal > 0);
				widthSpinner.setEnabled(detailVal > 1);
				boolean needRefresh = false;
				if (event.getSource() == sizeSpinner)
				{
					needRefresh = true;
					Session.setMaxFor(false, sizeSpinner.getValue());
				}
				if (event.getSource() == widthSpinner)
				{
					needRefresh = true;
					Session.setMaxFor(true, widthSpinner.getValue());
				}
				if (event.getSource() == limitSpinner)
				{
					// Only the limit spinner pushes its value to the 3D views, and it clears each
					// view's pending-redraw flag.
					for (Viewport2 vp : getScene().getViews(ViewMode.VIEW3D))
					{
						vp.setDetail(limitSpinner.getValue());
						vp.setRedrawPending(false);
					}
				}
				if (needRefresh)
				{
					// The scene is refreshed at once and again after 2000 ms. setRepeats(false)
					// makes the timer fire just once, so the second refresh runs a single time.
					Runnable refresh = getScene()::refreshAll;
					getScene().refreshAll();
					Timer t = new Timer(2000, timerEvent->refresh.run());
					t.setRepeats(false);
					t.start();
				}
				applyAndNotify(defaults);
				saveButton.setEnabled(isSaveEnabled());
			};
		levelBox.addActionListener(qualityListener);
		styleBox.addActionListener(qualityListener);
		sizeSpinner.addActionListener(qualityListener);
		widthSpinner.addActionListener(qualityListener);
		limitSpinner.addActionListener(qualityListener);
		saveButton.addActionListener((e)->
			{
				// The working values become the saved values only here, so edits that are never
				// saved stay only in `defaults`.
				settings.copyFrom(defaults);
				writeSettings(settings, file);
			}
		);
		resetButton.addActionListener((e)->
			{
				SettingsData fromFile = SettingsData.getSavedConfig();
				settings.copyFrom(fromFile);
				applyAndNotify(defaults);
				writeSettings(settings, file);
				// The finally block resets the flag even if setting a control throws, otherwise
				// the listener would stay muted for good.
				try
				{
					updating.set(true);
					styleBox.setSliderValue(settings.getDetail().ordinal());
					levelBox.setSliderValue(settings.getQuality().ordinal());
					sizeSpinner.setValue(settings.minSetting);
					widthSpinner.setSliderValue(settings.maxSetting);
				}
				finally
				{
					updating.set(false);
				}
			}
		);
		setLayout(new MigLayout(strings[15], strings[9], ""));
		// When overridden, none of the controls are added, so the listener never fires and nothing
		// is written from this panel.
		if(SettingsData.isOverridden() == false)
		{
			add(levelBox);
			add(styleBox);
			add(sizeSpinner);
			add(widthSpinner);
			add(saveButton);
			add(resetButton);
			saveButton.setEnabled(isSaveEnabled());
			addComponentListener(new SettingsHideListener(this));
		}
		else
		{
			setEnabled(false);
			add(new JLabel(strings[0]));
		}
		return this;
	}
	private boolean isSaveEnabled() {
		return true;
	}
	@Override
	public void doLayout() {
		// The child panels are laid out before this panel so that their sizes are current when
		// MigLayout places them.
		styleBox.doLayout();
		levelBox.doLayout();
		sizeSpinner.doLayout();
		widthSpinner.doLayout();
		limitSpinner.doLayout();
		super.doLayout();
	}
	private static void writeSettings(SettingsData settings, File file)
	{
		// Try-with-resources closes the writer on both success and failure. A file that can't be
		// opened throws FileNotFoundException, a subclass of IOException, which lands in the
		// catch.
		try (PrintWriter writer = new PrintWriter(file))
		{
			settings.writeSettings(writer);
		}
		catch (IOException ioe)
		{
			// Write failures are only logged at debug level and not rethrown, so callers can't
			// tell that saving failed.
			AppLog.LOG.debug(strings[11]);
			AppLog.LOG.debug(AppLog.stackTraceOf(ioe));
		}
	}
	public static void saveSettings(ComponentHost c, SettingsData toSave){
		File settingsFile = c.getContext().getDataDir().resolve(strings[1]).toFile();
		writeSettings(toSave, settingsFile);
	}
	/**
	 * applySettings(true) runs first, and then every viewport is marked dirty so each one redraws
	 * with the new values.
	 */
	private void applyAndNotify(SettingsData settings){
		settings.applySettings(true);
		for (Viewport2 v : getScene().getViewports())
		{
			v.setDirty(true);
		}
	}
	private static final String[] strings;
	// decodes the string table
	static {
		String[] result = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char code = '(';
		int index = -1;
		if (encoded.isEmpty()) java.util.Arrays.fill(result, ""); else outer:
		while (true) {
			// Same segment reader as the other table: a length char before each segment, and each
			// char XORed with key and a mask chosen by position modulo 7. The key changes after
			// the first segment.
			int key = 113;
			index++;
			String current = encoded.substring(index, index + code);
			int state = -1;
			while (true) {
				char[] chars = current.toCharArray();
				int charPos = 0;
				do {
					int mask;
					switch (charPos % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 70;
						break;
					}
					chars[charPos] ^= key ^ mask;
					charPos++;
				} while (charPos < chars.length);
				current = new String(chars).intern();
				switch (state) {
				case 0:
					result[count++] = current;
					index += code;
					if (index < encodedLength) {
						code = encoded.charAt(index);
					} else {
						break outer;
					}
					break;
				default:
					result[count++] = current;
					index += code;
					if (index < encodedLength) {
						code = encoded.charAt(index);
						continue outer;
					}
					encoded = "";
					encodedLength = ""
							.length();
					code = '(';
					index = -1;
					break;
				}
				key = 69;
				index++;
				current = encoded.substring(index, index + code);
				state = 0;
			}
		}
		strings = result;
	}
}
