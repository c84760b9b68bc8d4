package protocol;

/**
 * The factory {@code SatCr} keeps from {@link SatFactoryProvider}.
 */
public final class SatFactory {
    SatFactory() {
    }
}
