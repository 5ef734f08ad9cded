/*
 * Creates the worker threads of one fixed-size pool and records them, so code can ask whether a
 * thread belongs to that pool. The factory adds each new thread to a shared set after pruning
 * finished ones. Each thread is named by a prefix followed by a counter.
 */
package app.image;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import annotations2.TypeUseAnnotation;

final class ManagedThread extends Thread {

    static final @TypeUseAnnotation Set<Thread> threads = new HashSet<>(50);
    /**
     * Runs under the set's lock so that pruning and adding form one step against other factory
     * calls. Removing dead threads first keeps finished threads from accumulating.
     */
    static final ThreadFactory factory = (r) -> {
        synchronized (ManagedThread.threads) {
            ManagedThread t = new ManagedThread(r);
            // drop threads that have already finished
            for (Iterator<Thread> iter = threads.iterator(); iter.hasNext(); ) {
                if (!iter.next().isAlive()) {
                    iter.remove();
                }
            }
            threads.add(t);
            return t;
        }
    };
    static final @TypeUseAnnotation Executor executor = Executors.newFixedThreadPool(ResourceCache.getThreadCount(), factory);
    static final AtomicInteger threadCount = new AtomicInteger(0);
    private static final String namePrefix;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0: mask = 82; break;
                case 1: mask = 103; break;
                case 2: mask = 54; break;
                case 3: mask = 95; break;
                case 4: mask = 39; break;
                case 5: mask = 97; break;
                default: mask = 77; break;
            }
            chars[index] ^= 99 ^ mask;
            index++;
        } while (index < chars.length);
        namePrefix = new String(chars).intern();
    }

    private ManagedThread(Runnable task) {
        // incrementAndGet numbers the first thread 1 and keeps the numbers distinct when threads
        // are created concurrently.
        super(task, namePrefix + ManagedThread.threadCount.incrementAndGet());
    }

    static boolean isPoolThread(Thread thread) {
        return threads.contains(thread);
    }
}
