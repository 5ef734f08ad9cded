package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.swing.AbstractButton;

public class DelegatingWrapper implements Log2 {

	@TypeUseAnnotation protected BiConsumer<Float, String> callback;

	@TypeUseAnnotation protected Log2 delegate;

	public DelegatingWrapper(@TypeUseAnnotation Log2 delegate_, @TypeUseAnnotation BiConsumer<Float, String> callback_) {
		delegate = Objects.requireNonNull(delegate_);
		callback = Objects.requireNonNull(callback_);
	}
	@Override
	public boolean offer(@TypeUseMarker Float f) {
		callback.accept(f, null);
		return delegate.offer(f);
	}

	@Override
	public void notifyText(String s) {
		callback.accept(null, s);
		delegate.accept(null, s);
	}

	@Override
	public void setIndex(int index) {
		delegate.setIndex(index);
	}

	@Override
	public int getIndex() {
		return delegate.getIndex();
	}

	@Override
	public ItemTemplate getSource() {
		return delegate.getSource();
	}

	@Override
	public String getLabel() {
		return delegate.getLabel();
	}

	@Override
	public void setLabel(String value) {
		delegate.setLabel(value);
	}

	@Override
	public List<String> getValues() {
		return delegate.getValues();
	}

	@Override
	public void setTag(String targetTag) {
		delegate.setTag(targetTag);
	}

	@Override
	public void setValues(String[] values) {
		delegate.setValues(values);
	}

	@Override
	public void setName(String s) {
		delegate.setName(s);
	}

	@Override
	public void setOptions(String[] values) {
		delegate.setOptions(values);
	}

	@Override
	public Component getView(ViewMode2 mode) {
		return delegate.getView(mode);
	}

	@Override
	public void reset() {
		delegate.reset();
	}

	@Override
	public AbstractButton getButton() {
		return delegate.getButton();
	}

	@Override
	public void clearSelection() {
		delegate.clearSelection();
	}

	@Override
	public @TypeUseMarker GroupedLog getState() {
		return delegate.getState();
	}

	@Override
	public void setPair(String key, String v) {
		delegate.setPair(key, v);
	}

	@Override
	public void setTitle(String title) {
		delegate.setTitle(title);
	}

	@Override
	public void setKey(String s) {
		delegate.setKey(s);
	}

	@Override
	public void setHint(String hint) {
		delegate.setHint(hint);
	}

	@Override
	public void setPath(String path) {
		delegate.setPath(path);
	}

	@Override
	public float getProgress() {
		return delegate.getProgress();
	}

	@Override
	public void start() {
		delegate.start();
	}

	@Override
	public void stop() {
		delegate.stop();
	}

	@Override
	public long getStartTime() {
		return delegate.getStartTime();
	}

	@Override
	public long getElapsed() {
		return delegate.getElapsed();
	}

	@Override
	public ProgressPanel getModel() {
		return delegate.getModel();
	}

}
