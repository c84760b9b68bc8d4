package util;

/**
 * Maps the receive state of {@code SatUsbTransport.readResponse} to the case of its switch: 1 (start)
 * and 2 (header again) read the header from case 0, 4 (body) reads the body at case 3.
 */
public final class ReceiveStateMapper {
    private static final int[] CASES = {-1, 0, 0, -1, 3};

    private ReceiveStateMapper() {
    }

    public static int map(int state) {
        return state >= 0 && state < CASES.length ? CASES[state] : -1;
    }
}
