/*
 * Hands out distinct ids for the whole process, starting at 1 and incrementing atomically so
 * concurrent callers get different values.
 */
package app.image;

import java.util.concurrent.atomic.AtomicLong;

class IdGenerator {
	
	private IdGenerator() {}
	private static AtomicLong counter = new AtomicLong(1);
	
	static long nextId() {
		return counter.getAndIncrement();
	}

}
