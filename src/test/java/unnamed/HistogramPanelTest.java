package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistogramPanelTest {

	/**
	 * The histogram of the tiles of the session's point cloud by their point counts, drawn into the panel's icon; a
	 * second cloud whose folder has the same name is chosen in the combo as itself.
	 */
	@Test
	void showsTheTilesOfTheSessionsCloudByPointCount(@TempDir Path dir) throws Exception {
		List<StorageKind<Bounds2>> storages = new ArrayList<>();
		List<AppState> states = new ArrayList<>();
		for (String project : new String[] { "one", "two" }) {
			Path in = Files.createDirectories(dir.resolve(project).resolve("cloud"));
			PointCloudProcessorTest.writeInput(in);
			storages.add(new StorageKind<>(Bounds2.class, in));
			states.add(new AppState(null, "scan"));
			states.get(states.size() - 1).setBounds(storages.get(storages.size() - 1).get());
		}
		StorageKind<Bounds2> storage = storages.get(0);
		AppContext3.getInstance().getNodes().addAll(states);
		try {
			HistogramPanel panel = new HistogramPanel();
			ComponentHost2[] options = panel.getOptions();
			assertEquals(5, options.length);
			JComboBox<?> clouds = (JComboBox<?>) ((EnumChoiceOption<?>) options[0]).createComponent();
			assertEquals(2, clouds.getItemCount());
			assertSame(storage, clouds.getSelectedItem());
			assertSame(storage, panel.getValue(SettingKey.SERIALIZER), "the first cloud is shown");
			clouds.setSelectedIndex(1);
			assertSame(storages.get(1), panel.getValue(SettingKey.SERIALIZER), "the second is chosen");
			clouds.setSelectedIndex(0);
			assertTrue(String.valueOf(panel.getValue(SettingKey.HRH)).contains("100"), "its description counts its points");

			Histogram2 histogram = panel.getHistogram();
			assertEquals(2, histogram.getCount());
			long[] counts = histogram.getCounts();
			assertEquals(1, counts[254], "the tile of 60 points");
			assertEquals(1, counts[255 * 40 / 60], "the tile of 40 points");

			assertTrue(panel.setValue(SettingKey.HISTO_MODE, false, false));
			BufferedImage image = (BufferedImage) ((ImageIcon) panel.iconLabel.getIcon()).getImage();
			assertNotNull(image);
			assertEquals(300, image.getHeight());
			assertEquals(255 * 3, image.getWidth());
		} finally {
			AppContext3.getInstance().getNodes().removeAll(states);
		}
	}

	/** Log scale set to the state it is in stays in it, and set to the other state takes that one. */
	@Test
	void logScaleTakesTheValueItIsSetTo(@TempDir Path dir) throws Exception {
		Path in = Files.createDirectories(dir.resolve("cloud"));
		PointCloudProcessorTest.writeInput(in);
		AppState state = new AppState(null, "scan");
		state.setBounds(new StorageKind<>(Bounds2.class, in).get());
		AppContext3.getInstance().getNodes().add(state);
		try {
			HistogramPanel panel = new HistogramPanel();
			assertTrue(panel.setValue(SettingKey.LOG_SCALE, false, false));
			assertEquals(false, panel.getValue(SettingKey.LOG_SCALE));
			assertTrue(panel.setValue(SettingKey.LOG_SCALE, true, false));
			assertEquals(true, panel.getValue(SettingKey.LOG_SCALE));
		} finally {
			AppContext3.getInstance().getNodes().remove(state);
		}
	}
}
