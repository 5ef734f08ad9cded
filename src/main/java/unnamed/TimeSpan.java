/*
 * Span of seconds and nanoseconds; plus adds each field separately.
 */
package unnamed;

public record TimeSpan(long seconds, long nanos) {
    TimeSpan plus(TimeSpan other) {
        return new TimeSpan(
                this.seconds + other.seconds(),
                this.nanos + other.nanos()
        );
    }
}
