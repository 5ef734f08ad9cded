package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import geometry.Matrix4Double;
import geometry.MutablePoint3f;

/** The edit-mode gizmo: choosing the translate (rotate) mode hands its tool on, and the mode panel's step moves (turns) the selected item. */
class AxisGizmoTest {

	private JFrame frame;

	@AfterEach
	void tearDown() {
		SelectionManager.getInstance().clearSelection();
		if (frame != null) {
			frame.dispose();
		}
	}

	@Test
	void translateAndRotateModeStepsMoveAndTurnTheSelectedItem() {
		AppContext2 ctx = new AppContext2();
		frame = new JFrame();
		ctx.setCallbackTarget(new ComponentHost(ctx, frame));
		Plane item = new Plane(ctx, new Document3("north", null, false));
		SelectionManager.getInstance().selectObject(item);
		MutablePoint3f before = item.getPosition();

		PlatformInfo.selectTranslateMode();
		assertEquals(RenderMode.TRANSLATE, ConstraintHelper.getCurrentMode());
		assertTrue(ctx.getSceneTool() instanceof AxisGizmo);

		TransformControlPanel panel = new TransformControlPanel(ctx, "", 0, 0, RenderMode.TRANSLATE);
		panel.adjustValue(1);
		MutablePoint3f after = item.getPosition();
		assertEquals(1.0, before.distance(after), 1e-6, before + " -> " + after);

		PlatformInfo.selectRotateMode();
		assertTrue(ctx.getSceneTool() instanceof AxisHandles);
		new TransformControlPanel(ctx, "", 0, 0, RenderMode.ROTATE).adjustValue(1);
		Matrix4Double turned = item.getWorldMatrix();
		assertEquals(Math.cos(1.0), turned.m11, 1e-9, turned.toString());
		assertEquals(-1.0, turned.m03, 1e-9);
	}
}
