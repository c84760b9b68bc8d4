// Stand-in for the Tellevia SAT (DS100i, USB vendor 9144, product 4) on Android USB host, as
// tellevia.sat.mobile.UsbTransport talks to it: its bulk OUT endpoint takes STX, the command
// ("code|session|fields...|") and ETX, possibly over several transfers; its bulk IN endpoint then
// gives, a packet at a time, STX, the command's code in two digits and "|", the SatDevice answer and ETX.
package standin.sat;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class SatTelleviaUsbDevice {
    public static final int VENDOR_ID = 9144;
    public static final int PRODUCT_ID = 4;

    public final SatDevice sat;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private byte[] answer = new byte[0];
    private int answerSent;

    public SatTelleviaUsbDevice(SatDevice sat) {
        this.sat = sat;
    }

    /** A bulk OUT transfer: returns the bytes taken. */
    public synchronized int receive(byte[] buffer, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            if (buffer[i] == 2) {
                command.reset();
            } else if (buffer[i] == 3) {
                String text = command.toString(StandardCharsets.UTF_8);
                // the command's own trailing "|" closes its last field
                String reply = sat.command(text.endsWith("|") ? text.substring(0, text.length() - 1) : text);
                String code = text.split("\\|", 2)[0];
                answer = ("\u0002" + (code.length() < 2 ? "0" + code : code) + "|" + reply + "\u0003").getBytes(StandardCharsets.UTF_8);
                answerSent = 0;
                // what follows ETX in the transfer is padding
                break;
            } else {
                command.write(buffer[i]);
            }
        }
        return length;
    }

    /** A bulk IN transfer of up to length bytes: the next part of the answer, or 0 when there is none. */
    public synchronized int answer(byte[] buffer, int offset, int length) {
        int n = Math.min(length, answer.length - answerSent);
        System.arraycopy(answer, answerSent, buffer, offset, n);
        answerSent += n;
        if (answerSent == answer.length) {
            answer = new byte[0];
            answerSent = 0;
        }
        return n;
    }
}
