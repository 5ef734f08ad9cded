package unnamed;

import geometry.Matrix4;
import geometry.MutablePoint3f;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * The chain of keyframes of the camera path made for one document: the keyframes in order, the
 * properties the path is placed against and its matrix, and the shot last built from it.
 */
public class Chain {

	private static final int MARK_SIZE = 8;

	private Document2 source;
	private PropertyStore parent;
	private Matrix4 matrix;
	private List<TransformKeyframe> items = new ArrayList<>();
	private Row2 result;

	public Document2 getSource() {
		return source;
	}

	public void setSource(Document2 source) {
		this.source = source;
	}

	/**
	 * @return the properties the path is placed against
	 */
	public PropertyStore getParent() {
		return parent;
	}

	public void setParent(PropertyStore parent) {
		this.parent = parent;
	}

	public Matrix4 getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix4 matrix) {
		this.matrix = matrix;
	}

	public int size() {
		return items.size();
	}

	public TransformKeyframe getItem(int index) {
		return items.get(index);
	}

	public List<TransformKeyframe> getItems() {
		return items;
	}

	public void setItems(List<TransformKeyframe> items) {
		this.items = new ArrayList<>(items);
	}

	public void addItem(TransformKeyframe item) {
		items.add(item);
	}

	public void insertItem(int index, TransformKeyframe item) {
		items.add(Math.max(0, Math.min(index, items.size())), item);
	}

	public void removeItem(int index) {
		if (index >= 0 && index < items.size()) {
			items.remove(index);
		}
	}

	/**
	 * @return the duration of the keyframe, as the table shows it
	 */
	public String getStateLabel(int index) {
		return FormUtils.formatDuration(getItem(index).getDuration());
	}

	/**
	 * @return the shot last built from the chain, or null
	 */
	public Row2 getResult() {
		return result;
	}

	/**
	 * Builds the shot of the chain and joins it to the planning window's document, in place of the one built
	 * before. Each keyframe plans its move to the next one, its duration taken from the move
	 * ({@link TransformKeyframe#animateTo}), and hands it to a key of the shot, which places the document from
	 * the keyframe's placement, one key after the other. The shot is named after the document, starts now, lasts
	 * as long as all keyframes together and is placed by the chain's matrix.
	 *
	 * @return the new shot, also kept as the chain's result
	 */
	public Row2 buildAll() {
		long duration = 0L;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).animateTo(items.get(Math.min(i + 1, items.size() - 1)), true);
			duration += items.get(i).getDuration();
		}
		Matrix4 transform = matrix != null ? new Matrix4(matrix) : new Matrix4();
		if (matrix == null) {
			transform.setIdentity();
		}
		Document5 document = MainFrame6.getInstance().getController();
		if (result != null) {
			document.removeRow(result);
		}
		result = new Row2(String.valueOf(source), String.valueOf(items.size()), FormUtils.formatDuration(duration),
				System.currentTimeMillis(), transform);
		long start = result.getCalendar().getTimeInMillis();
		for (TransformKeyframe item : items) {
			CameraKey key = new CameraKey(result);
			key.setValue(item);
			key.setTarget(source);
			key.setMatrix(item.getRotation());
			key.getStartTime().setTimeInMillis(start);
			item.applyTo(key, item.getOrigin(), 0);
			result.getKeys().add(key);
			start += item.getDuration();
		}
		document.add(result);
		return result;
	}

	/**
	 * Draws the path over the view: a line through the screen origins of the active keyframes, with
	 * a mark on each and a larger one on the selected keyframe.
	 */
	public void draw(Graphics2D g, ViewMode viewMode, Viewport2 viewport, int selected) {
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		g.setStroke(new BasicStroke(2f));
		MutablePoint3f previous = null;
		for (int i = 0; i < items.size(); i++) {
			TransformKeyframe item = items.get(i);
			MutablePoint3f origin = item.isActive() ? item.getOrigin() : null;
			if (origin == null) {
				continue;
			}
			g.setColor(Color.ORANGE);
			if (previous != null) {
				g.drawLine((int) previous.x, (int) previous.y, (int) origin.x, (int) origin.y);
			}
			int size = i == selected ? 2 * MARK_SIZE : MARK_SIZE;
			g.setColor(i == selected ? Color.RED : Color.ORANGE);
			g.fillOval((int) origin.x - size / 2, (int) origin.y - size / 2, size, size);
			previous = origin;
		}
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}
}
