package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import app.image.FilterType;

import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Ray3d;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskScheduler
{
	private static final String[] STRINGS;

	private static final ThreadFactory threadFactory;
	private static final ScheduledExecutorService executor;
	/**A collection of items awaiting execution*/
	private static List<DataItem> queuedTasks;
	/**A collection of items awaiting completion*/
	private static List<DataItem> activeTasks;
	/**A collection of objects that need to be updated upon operation completion*/
	private static List<ResultListener> listeners;
	/**The communicative handle for the {@link TaskScheduler}*/
	private static ScheduledFuture<?> tickFuture;

	static
	{
		// decode the class's string table
		String[] strings = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '%';
		int offset = -1;
		int key = 91;
		boolean lastPart = false;
		if (encoded.isEmpty()) Arrays.fill(strings, ""); else while (true)
		{
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch (pos % 7)
				{
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 93;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0004';
			offset = -1;
			key = 95;
			lastPart = true;
		}
		STRINGS = strings;

		threadFactory = runnable ->
		{
			Thread thread = new Thread(runnable);
			thread.setName(STRINGS[4]);
			return thread;
		};

		queuedTasks = new ArrayList<>();
		activeTasks = new ArrayList<>();
		listeners = new CopyOnWriteArrayList<>();

		executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
		tickFuture = executor.scheduleAtFixedRate(TaskScheduler::processNextTask, 0, 50, TimeUnit.MILLISECONDS); // start
																													// immediately
																													// and
																													// reschedule
																													// every
																													// 50ms
	}

	/**
	 * Returns true if {@link TaskScheduler}'s active/queued tasks has at least one entry
	 */
	public static boolean hasPendingTasks()
	{
		synchronized (queuedTasks)
		{
			if (queuedTasks.size() > 0)
				return true;
		}
		synchronized (activeTasks)
		{
			return activeTasks.size() > 0;
		}
	}

	/**
	 * Adds the indicated {@link ResultListener} to the {@link TaskScheduler}'s collection of
	 * {@link ResultListener}s
	 */
	public static void addListener(ResultListener listener)
	{
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
	}

	/**
	 * Removes the indicated {@link ResultListener} from the {@link TaskScheduler}'s collection of
	 * {@link ResultListener}s
	 */
	public static void removeListener(ResultListener listener)
	{
		if (!listeners.contains(listener))
			return;
		listeners.remove(listener);
	}

	/**
	 * Passes the indicated {@link DispatchTask} to each entry on the {@link TaskScheduler}'s list of
	 * {@link ResultListener}s
	 */
	public static void notifyListeners(DispatchTask result)
	{
		if (result == null)
			return;
		if (CollectionUtil.isEmpty(listeners))
			return;

		for (ResultListener listener : listeners)
		{
			try
			{
				listener.onResult(result);
			}
			catch (Exception ex)
			{
				Log.LOG.error(STRINGS[2] + listener.getClass().getSimpleName());
				Log.LOG.error(Log.getStackTrace(ex));
			}
		}
	}

	/**
	 * Submits the indicated {@link Callable} to the {@link TaskScheduler}'s executor
	 */
	public static <T> Future<T> submit(Callable<T> task)
	{
		return executor.submit(task);
	}

	/**
	 * Submits the indicated {@link Runnable} to the {@link TaskScheduler}'s executor
	 */
	public static Future<?> submit(Runnable task)
	{
		return executor.submit(task);
	}

	/**
	 * Runs the task once on the scheduler's thread after the delay; the tolerance is how late it may
	 * run, kept to the scheduler's resolution.
	 */
	public static ScheduledFuture<?> scheduleTimedTask(Runnable task, long delayNanos, long toleranceNanos)
	{
		return executor.schedule(task, delayNanos, TimeUnit.NANOSECONDS);
	}

	/**
	 * Adds the indicated {@link DataItem} to the list of {@link TaskScheduler::queuedTasks} and reschedules
	 * the execution cycle if the schedule has been cancelled
	 */
	public static void schedule(@TypeUseAnnotation DataItem task)
	{
		synchronized (queuedTasks)
		{
			synchronized (tickFuture)
			{
				// check if we need to reschedule the execution cycle
				if (tickFuture == null || tickFuture.isCancelled() || tickFuture.isDone())
				{
					tickFuture = executor.scheduleAtFixedRate(() -> processNextTask(), 0, 50, TimeUnit.MILLISECONDS);
				}
			}
			queuedTasks.add(task);
		}
	}

	/**
	 * Processes and executes the next entry on the list of {@link TaskScheduler::queuedTasks}
	 */
	private static void processNextTask()
	{
		try
		{
			long start = System.currentTimeMillis();
			DataItem item = null;
			synchronized (queuedTasks)
			{
				if (!queuedTasks.isEmpty())
				{
					item = queuedTasks.get(0);
					queuedTasks.remove(item);
				}
			}
			if (item != null)
			{
				synchronized (activeTasks)
				{
					if (!activeTasks.contains(item))
						activeTasks.add(item);
				}

				executeTask(item, 1);

				item.completeAndNotify(true);

				if (SelectionManager.getInstance() != null)
					SelectionManager.getInstance().refreshViewLater();

				long elapsed = System.currentTimeMillis() - start;
			}
		}
		catch (Throwable err)
		{
			Log.LOG.error(Log.getStackTrace(err));
		}
	}

	/**
	 * Removes the indicated {@link DataItem} @task from {@link TaskScheduler}
	 */
	public static void cancelTask(@TypeUseAnnotation DataItem task)
	{
		synchronized (queuedTasks)
		{
			if (!queuedTasks.isEmpty())
				queuedTasks.remove(task);
		}
		synchronized (activeTasks)
		{
			activeTasks.remove(task);
		}
	}

	/**
	 * Executes the indicated {@link DataItem} @task using the supplied @step
	 */
	public static String executeTask(@TypeUseAnnotation DataItem task, int step)
	{
		int base = (int) ProgressPanel.progressOf(task.reference);
		String message = null;

		if (task.style == null && task.location != null && task.source != null && task.source.getViewer() != null)
		{
			PickState ps = task.source.getViewer().pick(task.location.x, task.location.y,
			FilterType.STANDARD, true, task.visible, task.index, false);
			task.style = ps != null ? ps.getElement() : null;
			if (task.style != null)
			{
				task.style = PathKey.convert(task.style, task.format);
				MutablePoint3d c = task.source.getPosition(task.format);
				task.anchor = Geometry2.rayBetween(task.style, c);
			}
		}

		Path outputBase = task.file != null ? task.file : null;

		switch (task.kind)
		{
			case 1:
				if (task.style == null)
					message = STRINGS[0];
				else
				{
					HashMap map = new HashMap<>();
					message = ShapeFactory.generateOutput(task, step, map);
					SpatialTile.invalidateAll(map);
				}
				break;
			case 2:
				if (task.style == null)
					message = STRINGS[1];
				else
					message = Exporter2.process(task, task.children, task.style,
							task.anchor, task.format, 2, task.visible,
							task.index, outputBase, task.value, task.mode, step);
				break;
			case 3:
				if (task.style == null)
					message = STRINGS[0];
				else
					message = PlaneIntersector.process(task, task.children, task.style,
							task.anchor, task.format, 2, task.visible,
							task.index, outputBase, task.value, task.mode, step);
				break;
			default:
				break;
		}
		if (task.reference != null)
		{
			ProgressPanel.setProgressTo(task.reference, base + task.percent);
			task.reference.setIndeterminate(false);
		}
		ProgressPanel.hideProgress(task.reference);

		return message;
	}

	/**
	 * Creates a new {@link DataItem} using the supplied data
	 */
	public static DataItem createTask(int kinds, String text, GameHost style, Point3 call,
	Document3 document, Object style1, Point root, Attribute trail, @TypeUseAnnotation ItemNode item, Path slide, ProgressPanel file,
			String origin, double panel, double name)
	{
		return TaskScheduler.createTask(kinds, text, style, call, document, AppContext3.getPersistentMaps(),
				style1, root, trail, item, slide, file, origin, panel, name);
	}

	/**
	 * Creates a new {@link DataItem} using the supplied data
	 */
	public static DataItem createTask(int status, String text, GameHost style, Point3 call,
	Document3 kind, List<PersistentMap> sel, Object document, Point trail, Attribute item, @TypeUseAnnotation ItemNode slide, Path drs,
			ProgressPanel file, String origin, double panel, double name)
	{
		MutablePoint3d c = null;
		if (style != null)
			c = style.getPosition(kind);
		Ray3d r;

		if (c != null && call != null)
			r = Geometry2.rayBetween(call, c);
		else
			r = null;

		DataItem target = new DataItem(text, file, origin, panel, name, r, document, status, call,
				kind, trail, style, item, sel);

		if (Feature.DebugMode.isEnabled() && drs != null)
		{
			Path path = drs.resolve(slide.getDocument().getDefaultFileName());
			path = path.resolve(target.name != null ? target.name : STRINGS[3]);
			FileUtil.createDirectory(path, false);

			target.file = path;
			FileUtil.cleanDirectory(target.file, false);
		}
		target.mode = slide;

		return target;
	}

}
