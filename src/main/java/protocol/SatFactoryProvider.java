package protocol;

/**
 * Gives the one {@link SatFactory} shared by every SAT session.
 */
public final class SatFactoryProvider {
    private static final SatFactory FACTORY = new SatFactory();

    private SatFactoryProvider() {
    }

    public static SatFactory get() {
        return FACTORY;
    }
}
