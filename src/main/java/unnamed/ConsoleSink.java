package unnamed;

/**
 * The progress of a job shown on the console of a {@link ConsoleUi}: its status lines, its
 * progress in percent and its end.
 */
public class ConsoleSink implements Sink {

	private final ConsoleUi console;
	private int lastPercent = -1;

	public ConsoleSink(ConsoleUi console) {
		this.console = console;
	}

	@Override
	public void onStatus(String title) {
		console.printLine(title);
	}

	@Override
	public void onProgress(double p) {
		int percent = (int) Math.round(Math.max(0.0, Math.min(100.0, p)));
		if (percent != lastPercent) {
			lastPercent = percent;
			console.printLine(percent + " %");
		}
	}

	@Override
	public void onComplete() {
		if (lastPercent != 100) {
			onProgress(100.0);
		}
	}
}
