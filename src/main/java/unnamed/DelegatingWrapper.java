/*
 * Wraps another Log2 and forwards each call to it, but also reports progress updates and plain log
 * messages to a callback first. The callback gets either a progress value with a null message or a
 * null value with a message, so a listener can tell the two apart by which argument is null.
 * Because the callback runs before the delegate, it still sees the update if the delegate then
 * throws. All other methods return or do just what the delegate does.
 */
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

	/**
	 * Both arguments go through requireNonNull, so a null fails at construction with
	 * NullPointerException instead of later at the first call.
	 */
	public DelegatingWrapper(@TypeUseAnnotation Log2 delegate_, @TypeUseAnnotation BiConsumer<Float, String> callback_) {
		delegate = Objects.requireNonNull(delegate_);
		callback = Objects.requireNonNull(callback_);
	}
	@Override
	public boolean setProgress(@TypeUseMarker Float f) {
		// A null message marks this as a progress update; a null f reaches the callback as two
		// nulls.
		callback.accept(f, null);
		// The result comes only from the delegate; the callback cannot change it.
		return delegate.setProgress(f);
	}

	@Override
	public void logMessage(String s) {
		callback.accept(null, s);
		delegate.logMessage(s);
	}

	@Override
	public void setVerbosity(int index) {
		delegate.setVerbosity(index);
	}

	@Override
	public int getLevel() {
		return delegate.getLevel();
	}

	@Override
	public ItemTemplate getHandler() {
		return delegate.getHandler();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	/**
	 * Line, error, warning, info, debug and tagged output skip the callback; only logMessage
	 * reaches it.
	 */
	@Override
	public void logLine(String value) {
		delegate.logLine(value);
	}

	@Override
	public List<String> getHistory() {
		return delegate.getHistory();
	}

	@Override
	public void setPrefix(String targetTag) {
		delegate.setPrefix(targetTag);
	}

	@Override
	public void setTags(String[] values) {
		delegate.setTags(values);
	}

	@Override
	public void logError(String s) {
		delegate.logError(s);
	}

	@Override
	public void setOptions(String[] values) {
		delegate.setOptions(values);
	}

	@Override
	public Component createComponent(ViewMode2 mode) {
		return delegate.createComponent(mode);
	}

	@Override
	public void reset() {
		delegate.reset();
	}

	@Override
	public AbstractButton createButton() {
		return delegate.createButton();
	}

	@Override
	public void printSummary() {
		delegate.printSummary();
	}

	@Override
	public @TypeUseMarker GroupedLog getBackend() {
		return delegate.getBackend();
	}

	@Override
	public void logTagged(String key, String v) {
		delegate.logTagged(key, v);
	}

	@Override
	public void setTitle(String title) {
		delegate.setTitle(title);
	}

	@Override
	public void logWarning(String s) {
		delegate.logWarning(s);
	}

	@Override
	public void logInfo(String hint) {
		delegate.logInfo(hint);
	}

	@Override
	public void logDebug(String path) {
		delegate.logDebug(path);
	}

	@Override
	public float getProgress() {
		return delegate.getProgress();
	}

	@Override
	public void markStart() {
		delegate.markStart();
	}

	@Override
	public void flush() {
		delegate.flush();
	}

	@Override
	public long getStartTime() {
		return delegate.getStartTime();
	}

	@Override
	public long getElapsedTime() {
		return delegate.getElapsedTime();
	}

	@Override
	public ProgressPanel getContext() {
		return delegate.getContext();
	}

}
