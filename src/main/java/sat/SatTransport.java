package sat;

/**
 * A way to reach the SAT: sends one pipe-separated command and returns its reply, or null when no
 * reply came.
 */
public interface SatTransport {
    String send(int timeoutSeconds, String command);
}
