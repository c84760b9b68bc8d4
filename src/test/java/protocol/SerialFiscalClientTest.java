/*
 * Tests SerialFiscalClient's message layer by replacing _port with SatChannel implementations.
 * Loopback returns what was written, and the anonymous channel feeds each write to a SatSmxDevice
 * and queues its answer. The first test reads the client's own request back as the answer, the
 * second reaches the device, and the third alters the edc-word header to check that a bad message
 * is not accepted.
 */
package protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.smx.SmxMessage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sat.SatDevice;
import standin.sat.SatSmxDevice;

@RunWith(RobolectricTestRunner.class)
public class SerialFiscalClientTest {

    /** A line that gives back what was written to it, after an optional change to the bytes. */
    private static class Loopback implements SatChannel {
        /**
         * Written bytes build up until read; read returns everything and empties the buffer, so
         * each read sees only what came after the last one.
         */
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        String from;
        String to;

        @Override
        public byte[] read(int retries) {
            byte[] data = line.toByteArray();
            line.reset();
            if (from != null) {
                // ISO-8859-1 maps each byte to one char and back, so the replacement leaves every
                // other byte, compressed ones included, unchanged.
                data = new String(data, StandardCharsets.ISO_8859_1).replace(from, to).getBytes(StandardCharsets.ISO_8859_1);
            }
            return data;
        }

        @Override
        public void write(byte[] data) {
            line.writeBytes(data);
        }
    }

    @Test
    public void smxMessageRoundTripsThroughTheChannel() {
        SerialFiscalClient client = new SerialFiscalClient();
        // With Loopback the answer is the request itself, so the results below are the request
        // bodies.
        client._port = new Loopback();

        // compressed body: written, read back, CRC checked and inflated
        assertEquals("000042|12345678901|a@b.c", client.sendSaleData(42, "12345678901", "a@b.c"));
        // plain body
        assertEquals("000007|CODIGO", client.getOperationalStatus(7, "CODIGO"));
    }

    @Test
    public void statusAndSaleReachTheSatCrDevice() {
        SatSmxDevice device = new SatSmxDevice(new SatDevice());
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        SerialFiscalClient client = new SerialFiscalClient();
        client._port = new SatChannel() {
            @Override
            public byte[] read(int retries) {
                byte[] data = answers.toByteArray();
                answers.reset();
                return data;
            }

            @Override
            public void write(byte[] data) {
                // Answers are made at write time, so the next read returns what the device replied
                // to the writes before it.
                answers.writeBytes(device.apply(data));
            }
        };

        String status = client.getOperationalStatus(42, "123456");
        String sale = client.sendSaleData(43, "123456", "<CFe><infCFe/></CFe>");

        assertEquals("10000", status.split("\\|")[1]);
        assertEquals("06000", sale.split("\\|")[1]);
        // Index 1 because index 0 is the status query; the session arrives padded as 000043.
        assertEquals("3|000043|123456|<CFe><infCFe/></CFe>", device.sat.received.get(1));
    }

    @Test
    public void messageWithWrongCrcIsNotAccepted() {
        SerialFiscalClient client = new SerialFiscalClient();
        Loopback channel = new Loopback();
        client._port = channel;
        // true asks for a compressed body, as the z-compressed content-type checked below shows.
        SmxMessage sent = SerialFiscalClient.buildRequest("EnviarDadosVenda", "000042|x|y", true);
        byte[] bytes = sent.encode();
        channel.from = "edc-word: " + sent.headers.get("edc-word");
        // The header value is raised by one and masked to 16 bits (65535 would become 0), so only
        // the checksum differs from the real one.
        channel.to = "edc-word: " + ((Integer.parseInt(sent.headers.get("edc-word")) + 1) & 0xffff);
        // Written straight into the channel, bypassing the client, so readResponse finds it
        // already waiting.
        channel.write(bytes);

        long start = System.nanoTime();
        SmxMessage got = client.readResponse("EnviarDadosVenda", 5000);

        // rejected at once: the body is left as it came, compressed, and not handed over as the answer
        assertTrue(System.nanoTime() - start < 3_000_000_000L);
        assertEquals("z-compressed", got.headers.get("content-type"));
        assertEquals(2, got.mode);
    }
}
