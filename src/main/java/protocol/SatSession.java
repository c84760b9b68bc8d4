package protocol;

/**
 * A session with a SAT, as {@code SatCr} holds it; {@link SerialFiscalClient} is the one kind.
 */
public interface SatSession {
}
