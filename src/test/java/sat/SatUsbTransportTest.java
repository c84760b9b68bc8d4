/*
 * Sends commands through SatCommandSender over SatUsbTransport to a SatUsbDevice attached to
 * FtdiDriver under id 5 and name SAT. plugIn detaches everything first so no device left by
 * another test lingers, and unplug detaches afterwards. The tests cover the framing of a short
 * command, a long command split into checksummed blocks with one block rejected and resent, and
 * the error reply when no device is attached.
 */
package sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ftdi.FtdiDriver;

import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sat.SatDevice;
import standin.sat.SatUsbDevice;

@RunWith(RobolectricTestRunner.class)
public class SatUsbTransportTest {
    private SatUsbDevice device;

    @Before
    public void plugIn() {
        FtdiDriver.detachAll();
        device = new SatUsbDevice(new SatDevice());
        FtdiDriver.attach(5, "SAT", device);
    }

    @After
    public void unplug() {
        FtdiDriver.detachAll();
    }

    @Test
    public void statusQueryGoesThroughTheUsbFraming() {
        String reply = new SatCommandSender(new SatUsbTransport(RuntimeEnvironment.getApplication())).sendCommand("7|42|123456");

        assertEquals(Arrays.asList("7|42|123456"), device.sat.received);
        assertEquals("10000", reply.split("\\|")[1]);
        // Field 19 of the status answer is 00.07.
        assertEquals("00.07", reply.split("\\|")[19]);
        // the ping before it and the command: two frames
        assertEquals(2, device.framesReceived);
    }

    @Test
    public void longCommandIsSentInChecksummedBlocksAndARejectedBlockIsSentAgain() {
        StringBuilder digits = new StringBuilder();
        // Seed 1 makes the 8000 digits the same on every run, so the CF-e is always large enough
        // to need several blocks.
        Random random = new Random(1);
        for (int i = 0; i < 8000; i++) {
            digits.append(random.nextInt(10));
        }
        String cfe = "<CFe><infCFe><infAdic><obsFisco>" + digits + "</obsFisco></infAdic></infCFe></CFe>";
        // The device refuses one block, so the sale arrives whole only if the transport resends
        // it.
        device.blocksToReject = 1;

        String reply = new SatCommandSender(new SatUsbTransport(RuntimeEnvironment.getApplication()))
                .sendSaleData(42, "123456", cfe);

        assertEquals("3|42|123456|" + cfe, device.sat.received.get(0));
        assertEquals(1, device.rejectedBlocks);
        // the answer (the CF-e back in Base64) came in more than one acknowledged chunk
        assertTrue(reply.split("\\|")[6].length() > 4096);
        assertEquals("06000", reply.split("\\|")[1]);
    }

    @Test
    public void withoutADeviceTheSenderGivesItsOwnErrorReply() {
        // Detaches the device plugIn attached, so the transport finds none.
        FtdiDriver.detachAll();

        String reply = new SatCommandSender(new SatUsbTransport(RuntimeEnvironment.getApplication())).sendCommand("7|42|123456");

        // 10099, after the session padded to 000042, is the sender's own reply when no device
        // answers.
        assertTrue(reply.startsWith("000042|10099|"));
    }
}
