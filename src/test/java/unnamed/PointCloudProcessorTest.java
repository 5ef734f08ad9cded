package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PointCloudProcessorTest {

	/**
	 * An input folder as the program reads it: the index named after the format (point count, levels,
	 * record format, tree of tiles) and a tile file of records, a root tile of 60 points and one child
	 * of 40 in the first octant.
	 */
	static void writeInput(Path in) throws Exception {
		RecordList format = PointFormatFactory.createFormat(false, 0, false, 3);
		OctreeV1Format encoder = new OctreeV1Format(format);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream records = new DataOutputStream(bytes);
		for (int i = 0; i < 100; i++) {
			PointRecord p = new PointRecord();
			// the child's 40 points lie in the lower octant of the 0..8 cube
			p.setPosition(i % 10 * (i < 60 ? 0.8f : 0.3f), i / 10 * (i < 60 ? 0.8f : 0.3f), i < 60 ? 6 : 1);
			p.setColorRgba(i, 2 * i, 7, 255);
			encoder.writePoint(records, p);
		}
		records.flush();
		Files.write(in.resolve("cloud.tile"), bytes.toByteArray());
		int rootBytes = 60 * 15;
		try (DataOutputStream index = new DataOutputStream(
				Files.newOutputStream(in.resolve(OutputFormat.FORMAT_POINT_CLOUD_DEFAULT.getFolderName())))) {
			index.writeLong(100);
			index.writeShort(0);
			index.writeShort(2);
			format.write(index);
			index.writeBoolean(true);
			for (double v : new double[] { 0, 0, 0, 8, 8, 8 }) {
				index.writeDouble(v);
			}
			index.writeUTF("cloud.tile");
			index.writeLong(0);
			index.writeInt(rootBytes);
			index.writeByte(1);
			index.writeUTF("cloud.tile");
			index.writeLong(rootBytes);
			index.writeInt(100 * 15 - rootBytes);
			index.writeByte(0);
		}
	}

	@Test
	void convertsAFolderOfInputsToAPointCloud(@TempDir Path dir) throws Exception {
		Path in = Files.createDirectory(dir.resolve("in"));
		Path out = Files.createDirectory(dir.resolve("out"));
		writeInput(in);

		PointCloudProcessor.main(new String[] { in.toString(), out.toString() });

		assertTrue(Files.isRegularFile(out.resolve("0" + StorageKind.TILE.getSuffix())));
		assertTrue(Files.isRegularFile(out.resolve("1" + StorageKind.TILE.getSuffix())));
		StorageKind<ImageExporter> result = new StorageKind<>(ImageExporter.class, out);
		ImageExporter cloud = result.get();
		assertEquals(100, result.getPointCount());
		Set<String> seen = new HashSet<>();
		int[] levels = new int[2];
		cloud.getTile().traverse(ColorMode.DEPTH_FIRST, tile -> {
			assertTrue(tile.getFile().startsWith(out), "the tiles are read from the output folder");
			tile.ensureLoaded();
			tile.forEachItems(p -> {
				levels[tile.getLevel()]++;
				seen.add(p.getFloatX() + " " + p.getFloatY() + " " + p.getFloatZ() + " " + (p.getStyle() & 0xFFFFFF));
			}, false);
			return true;
		});
		assertEquals(60, levels[0]);
		assertEquals(40, levels[1]);
		assertEquals(100, seen.size());
		assertTrue(seen.contains(0.8f * 3 + " " + 0.8f * 2 + " 6.0 " + (23 << 16 | 46 << 8 | 7)));
		assertTrue(seen.contains(0.3f * 9 + " " + 0.3f * 9 + " 1.0 " + (99 << 16 | 198 << 8 | 7)));
	}

	/**
	 * Run from a folder (never the checkout) with an output folder that does not exist, then with an
	 * input folder that does not exist: the run stops and the folder it was run from keeps its files.
	 */
	@Test
	void missingFoldersStopTheRunWithoutClearingTheWorkingFolder(@TempDir Path dir) throws Exception {
		Path in = Files.createDirectory(dir.resolve("in"));
		writeInput(in);
		Path kept = Files.writeString(dir.resolve("kept.txt"), "mine");
		for (String[] args : new String[][] { { in.toString(), dir.resolve("no-such-output").toString() },
				{ dir.resolve("no-such-input").toString(), dir.toString() } }) {
			List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", MainLauncherTest.classPath(),
					PointCloudProcessor.class.getName()));
			command.addAll(List.of(args));
			Process run = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
					.redirectOutput(dir.resolve("run.log").toFile()).start();
			assertTrue(run.waitFor(60, TimeUnit.SECONDS));
			String log = Files.readString(dir.resolve("run.log"));
			assertEquals(0, run.exitValue(), log);
			assertFalse(log.contains("Exception"), log);
			assertTrue(Files.isRegularFile(kept), "the working folder keeps its files: " + log);
			assertTrue(Files.isRegularFile(in.resolve("cloud.tile")));
		}
	}
}
