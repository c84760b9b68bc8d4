package protocol;

/**
 * Byte channel to the SAT under {@link SerialFiscalClient}: write a message, read what arrived.
 */
public interface SatChannel {
    /** Waits for incoming bytes, polling the given number of times; an empty array when none came. */
    byte[] read(int retries);

    void write(byte[] data);
}
