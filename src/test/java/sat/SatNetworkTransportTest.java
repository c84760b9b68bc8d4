/*
 * Sends a status query through SatCommandSender over SatNetworkTransport to a SatNetworkServer on
 * the loopback address, reached via the discovery port given in system properties. It checks that
 * the device got the command unchanged and answered 10000, and clears the properties in finally.
 */
package sat;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sat.SatDevice;
import standin.sat.SatNetworkServer;

@RunWith(RobolectricTestRunner.class)
public class SatNetworkTransportTest {

    @Test
    public void statusQueryFindsTheServerAndGetsItsReply() throws Exception {
        try (SatNetworkServer server = new SatNetworkServer(new SatDevice())) {
            System.setProperty("sat.discovery.address", "127.0.0.1");
            System.setProperty("sat.discovery.port", String.valueOf(server.discoveryPort()));

            // Status command 7 with session 42 and activation code 123456, passed as a raw string.
            String reply = new SatCommandSender(new SatNetworkTransport()).sendCommand("7|42|123456");

            assertEquals(Arrays.asList("7|42|123456"), server.sat.received);
            assertEquals("10000", reply.split("\\|")[1]);
        } finally {
            System.clearProperty("sat.discovery.address");
            System.clearProperty("sat.discovery.port");
        }
    }
}
