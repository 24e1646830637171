/*
 * Sleeps about one millisecond, ignoring interruption, then returns the system time in
 * milliseconds.
 */
package unnamed;

final class TimeUtil {

    public static long currentMillis() {
        try {
            Thread.sleep(1L);
        } catch (InterruptedException ignored) {

        }
        return System.currentTimeMillis();
    }
}
