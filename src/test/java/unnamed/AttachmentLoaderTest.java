package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geometry.MutablePoint3d;

class AttachmentLoaderTest {

	/** An attachment 1 m along its pipe, the pipe 10 m along the file's origin: the attachment stands at 11 m. */
	@Test
	void anAttachmentIsPlacedWithinItsPipe() {
		DrawNode pipe = new DrawNode();
		pipe.setPoint(new MutablePoint3d(10, 0, 0), true);
		DrawNode attachment = new DrawNode();
		attachment.setPoint(new MutablePoint3d(1, 0, 0), true);
		pipe.addChild(attachment);

		Item3 container = new AttachmentLoader(new Document4(null, null)).createContainer(pipe);

		Item2 leaf = container.getChildren().get(0);
		assertEquals(11, leaf.getTransform().m03, 1e-6);
	}
}
