package filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.AbstractFeature;
import unnamed.AppContext3;
import unnamed.Document3;
import unnamed.Item2;
import unnamed.Sphere2;

class ProjectTest {

	@Test
	void anEntryWhoseItemIsNotFoundIsSkippedAndTheNextOneReadsBack() throws Exception {
		AppContext3.instance().addService(new Document3());
		Sphere2 lost = new Sphere2(null, null), kept = new Sphere2(null, null);
		List<AbstractFeature> entries = new ArrayList<>(List.of(new CategoryFilter(lost, null, DisplayMode.NONE),
				new CategoryFilter(kept, null, DisplayMode.AS_IS)));
		Project project = new Project("p", "", new Date(), DisplayMode.AS_IS, ProjectStage.DESIGN,
				DemoFeature.DEMO_PATCH, entries);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		project.write(new DataOutputStream(bytes), List.of(kept));

		Project read = new Project(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
				List.<Item2>of(kept));
		assertEquals(1, read.getItems().size());
		assertSame(kept, read.getItems().get(0).getHost());
		assertEquals(DisplayMode.AS_IS, ((CategoryFilter) read.getItems().get(0)).getMode());
	}
}
