package unnamed;

import java.util.Arrays;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Runs a task on the JavaFX thread while a modal Swing dialog blocks
 * the AWT side, and returns the task's T value.
 */
public class ModalTaskRunner<T> {

    private final Callable<T> task;

    final FileDialogs context;

    /**
     * Create a new task with context
     *
     * @param context  related context
     * @param callable the callable task to run
     */
    public ModalTaskRunner(FileDialogs context, Callable<T> callable) {
        this.context = context;
        this.task = callable;
    }

    public T awaitResult(long timeout, TimeUnit unit) throws Exception {

        //Latch to track the running task
        CountDownLatch latch = new CountDownLatch(1);

        String awtFocusedWindow = FileDialogs.focusedWindowName();

        AtomicBoolean cancelled = new AtomicBoolean(false);

        //The modal dialog
        JDialog dialog = new JDialog();
        dialog.setModal(true);
        dialog.setUndecorated(true);

        if (!Compositor.usesTransparency()) {
            // Make the dialog invisible where the window system lets its opacity be set
            dialog.setOpacity(0f);
        }

        //Event blocker.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        CountDownLatch dialogHandle = new CountDownLatch(1);
        //Stores the task
        FutureTask<T> value = new FutureTask<T>(() -> {
            synchronized (latch) {
                if (cancelled.get()) {
                    return null;
                }
                //Signal that the task has started
                latch.countDown();
            }
            try {
                //Run the task
                return task.call();
            } finally {
                //Hide dialog once the result has been received
                dialogHandle.await();
                SwingUtilities.invokeLater(() -> dialog.setVisible(false));
            }
        });

        //Start running the task
        Platform.runLater(value);

        //Wait until started running
        if (!latch.await(timeout, unit)) {
            synchronized (latch) {
                if (!latch.await(0, TimeUnit.MILLISECONDS)) {
                    cancelled.set(true);
                    throw new IllegalStateException(strings[0]);
                }
            }
        }

        //Show dialog
        SwingUtilities.invokeLater(dialogHandle::countDown);
        dialog.setVisible(true);
        dialog.dispose();

        try {
            T retval = value.get();
            // Save path
            if (Settings4.getCurrent() == null) {
                FileDialogs.setPath("");
            }
            return retval;
        } catch (ExecutionException err) {
            Throwable cause = err.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }

            // The cause is neither an Error nor Exception - this shouldn't be possible
            throw new AssertionError(strings[1], cause);
        }
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\'';
        int position = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            decoded[count++] = decode(data.substring(position, position + partLength), 43);
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 111;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 66;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
