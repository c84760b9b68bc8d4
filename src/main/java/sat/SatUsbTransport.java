/*
 * Talks to a SAT device over a USB serial channel opened through FtdiDriver. send walks the
 * attached devices by deviceIndex, keeps the first that answers ping, negotiates the block size
 * with configureProtocol, writes the command with sendProtocol, reads the answer with readResponse
 * and then closes the channel. Frames are STX, a 4-byte little-endian length, a body and ETX;
 * bodies longer than one character travel deflated in acknowledged blocks, and answers are
 * inflated into response as UTF-8. A failed receive halves requestedBlockSize, which
 * configureProtocol offers to the device on the next call.
 */
package sat;

import android.content.Context;
import android.util.Log;

import ftdi.FtdiChannel;
import ftdi.FtdiDriver;
import util.ReceiveStateMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

public final class SatUsbTransport implements SatTransport {

    /**
     * Set only while send is working; openChannel refuses to run while it is set, and send and
     * closeChannel clear it.
     */
    public FtdiChannel channel = null;

    /**
     * Static, so every instance shares the context and driver; each constructor call replaces
     * appContext.
     */
    public static Context appContext;
    public static FtdiDriver ftdiDriver;
    /**
     * Position in the driver's device list where the next openChannel starts searching; it goes
     * back to 0 once the end of the list is reached.
     */
    public int deviceIndex = 0;

    /**
     * Holds the bytes of the latest readData call starting at index 0; rxLength is their count.
     */
    public final byte[] rxBuffer;

    public int rxLength = 0;

    /**
     * Number parsed from the ping reply after its "SAT" prefix, or 0 when it is missing or not a
     * number; configureProtocol negotiates only when it is non-zero.
     */
    public int satId = 0;

    public String response;

    /**
     * Block size used for receiving; configureProtocol resets it to 4096 and lowers it only when
     * the device accepts requestedBlockSize.
     */
    public int blockSize = 4096;

    /**
     * Set to the block size that was requested when a receive failed, keeping the smallest such
     * value.
     */
    public int blockSizeLimit = 4096;

    /**
     * Halved, down to a floor of 32, after each failed receive while it equals blockSize; e.g.
     * 4096, then 2048, then 1024.
     */
    public int requestedBlockSize = 4096;

    /**
     * Cached ping result; cleared whenever send gets no result, so the next send pings again.
     */
    public boolean satDetected = false;

    @Override
    public final String send(int timeoutSeconds, String command) {
        String result = null;
        try {
            // try the devices one after another until one answers the ping
            while (openChannel()) {
                if (ping()) {
                    configureProtocol();
                    // Once a device answers the ping, the loop ends after this one attempt whether
                    // or not the exchange succeeds; only devices that fail the ping are closed and
                    // skipped.
                    if (sendProtocol(command) > 0 && readResponse(timeoutSeconds) > 0) {
                        result = this.response;
                    }
                    break;
                }
                closeChannel();
                this.deviceIndex++;
            }
        } catch (Exception e) {
            Log.i("CanalUSB", "envia() Exception no envio");
            e.printStackTrace();
        }
        // Forgetting the detection forces a fresh ping, and so a new device search, on the next
        // call.
        if (result == null) {
            this.satDetected = false;
            Log.i("CanalUSB", "envia() timeout default");
        }
        FtdiChannel ftdiChannel = this.channel;
        if (ftdiChannel != null) {
            synchronized (ftdiChannel) {
                if (true == this.channel.isOpen()) {
                    this.channel.close();
                }
                this.channel = null;
            }
        }
        return result;
    }

    public final boolean openChannel() {
        // Returns false while a channel is already held, which also stops the loop in send.
        if (this.channel != null) {
            return false;
        }
        try {
            SatUsbTransport.ftdiDriver = FtdiDriver.getInstance(appContext);
        } catch (FtdiDriver.FtdiException e) {
            Log.i("CanalUSB", "CanalUSB() getInstance falhou");
            e.printStackTrace();
        }
        if (SatUsbTransport.ftdiDriver == null) {
            Log.i("CanalUSB", "CanalUSB() ftdid2xx nulo");
            return false;
        }
        FtdiDriver.refresh();
        int deviceCount = SatUsbTransport.ftdiDriver.createDeviceInfoList(appContext);
        // Past the end of the list the index wraps to 0 for the next call and the search stops, so
        // the loop in send ends.
        if (this.deviceIndex >= deviceCount) {
            this.deviceIndex = 0;
            Log.i("CanalUSB", "CanalUSB() dispositivo nao encontrado no indice: " + this.deviceIndex);
            return false;
        }
        FtdiDriver.FtdiDeviceInfo[] deviceInfos = new FtdiDriver.FtdiDeviceInfo[deviceCount];
        FtdiDriver driver = SatUsbTransport.ftdiDriver;
        synchronized (driver) {
            for (int i = 0; i < deviceCount; i++) {
                deviceInfos[i] = driver.devices.get(i).deviceInfo;
            }
            driver.devices.size();
        }
        // skip to the next device of type 5
        int index = this.deviceIndex;
        while (index < deviceCount && deviceInfos[index].type != 5) {
            this.deviceIndex = index + 1;
            index = this.deviceIndex;
        }
        if (index >= deviceCount) {
            this.deviceIndex = 0;
            return false;
        }
        this.channel = SatUsbTransport.ftdiDriver.openByIndex(appContext, index);
        FtdiChannel ftdiChannel = this.channel;
        if (ftdiChannel == null) {
            Log.i("CanalUSB", "CanalUSB() openByIndex falhou");
            return false;
        }
        if (!ftdiChannel.isOpen()) {
            return false;
        }
        this.channel.reset();
        this.channel.setBaudRate(3000000);
        this.channel.setDataCharacteristics((byte) 8, (byte) 0, (byte) 0);
        this.channel.setFlowControl((short) 0);
        Log.i("CanalUSB", "CanalUSB() SAT encontrado no canal:" + this.deviceIndex);
        return true;
    }

    /**
     * Sends a message framed as STX, 4-byte little-endian length, ETX. Longer
     * messages are deflated and sent in 1024-byte blocks, each followed by a
     * checksum and acknowledged by the device.
     */
    public final int sendProtocol(String message) {
        this.response = null;
        byte[] payload;
        // Only a body of one character, such as the ping's "\0", is sent as it is; anything longer
        // is deflated at level 6.
        if (message.length() > 1) {
            byte[] bytes = message.getBytes();
            Deflater deflater = new Deflater();
            deflater.setLevel(6);
            deflater.setInput(bytes);
            deflater.finish();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                byteArrayOutputStream.write(buffer, 0, deflater.deflate(buffer, 0, 8192));
            }
            deflater.end();
            payload = byteArrayOutputStream.toByteArray();
        } else {
            payload = message.getBytes();
        }
        int length = payload.length;
        FtdiChannel ftdiChannel = this.channel;
        if (ftdiChannel != null) {
            ftdiChannel.clearBuffers(true, false);
        }
        byte[] frame = new byte[6];
        frame[0] = 2;
        // The length is that of the body actually sent, so the deflated size; e.g. 300 gives the
        // bytes 2C 01 00 00.
        frame[1] = (byte) (length & 255);
        frame[2] = (byte) ((length >> 8) & 255);
        frame[3] = (byte) ((length >> 16) & 255);
        frame[4] = (byte) ((length >> 24) & 255);
        frame[5] = 3;
        // Only STX and the length are written here; the ETX in frame[5] follows the body.
        writeData(5, frame);
        // The one-character body goes out with its checksum and ETX and no acknowledgement is
        // awaited, so this path always returns 1.
        if (message.length() <= 1) {
            byte[] sum = checksum(length, payload);
            writeData(length, payload);
            writeData(4, sum);
            byte[] etx = new byte[1];
            System.arraycopy(frame, 5, etx, 0, 1);
            writeData(1, etx);
            return 1;
        }
        int blockSent = 0;
        int offset = 0;
        int blockStart = 0;
        while (length > 0) {
            // Each pass writes at most what is left of the current 1024-byte block; e.g. 2500
            // bytes go out as 1024, 1024 and 452, each followed by its checksum and an ack read.
            int chunk = 1024 - blockSent;
            if (length <= chunk) {
                chunk = length;
            }
            int rest = payload.length - offset;
            byte[] part;
            if (rest > 0) {
                // part starts at offset, and writeData sends only its first chunk bytes.
                part = new byte[payload.length - offset];
                System.arraycopy(payload, offset, part, 0, rest);
            } else {
                part = null;
            }
            writeData(chunk, part);
            offset += chunk;
            length -= chunk;
            blockSent += chunk;
            if (blockSent < 1024 && length != 0) {
                continue;
            }
            // The checksum covers the blockSent bytes starting at blockStart, which is the block
            // just written.
            int blockRest = payload.length - blockStart;
            byte[] block;
            if (blockRest > 0) {
                block = new byte[payload.length - blockStart];
                System.arraycopy(payload, blockStart, block, 0, blockRest);
            } else {
                block = null;
            }
            writeData(4, checksum(blockSent, block));
            byte ack;
            // Waits up to one second for the ack; no byte counts as 0 and ends the send with 0.
            if (readData(1, 1000) > 0) {
                ack = this.rxBuffer[0];
            } else {
                ack = 0;
            }
            if (ack == 21) {
                // NAK: send the whole block again
                length += blockSent;
            } else {
                // Byte 5 confirms the block, so the next block starts where this one ended; any
                // other byte stops the send with 0.
                if (ack != 5) {
                    Log.i("CanalUSB", "enviaProtocolo() Erro ack parcial: != " + String.format("%02X", Byte.valueOf(ack)));
                    return 0;
                }
                blockStart = offset;
            }
            // offset returns to blockStart, which moves only on an ack, so after a NAK writing
            // starts again at the block's first byte.
            blockSent = 0;
            offset = blockStart;
        }
        byte[] etx = new byte[1];
        System.arraycopy(frame, 5, etx, 0, 1);
        writeData(1, etx);
        return 1;
    }

    public final void writeByte(byte value) {
        writeData(1, new byte[]{value});
    }

    /**
     * Polls the queue until count bytes have arrived or timeoutMillis has passed, storing them in
     * rxBuffer from index 0 and returning how many came; it returns 0 when there is no channel,
     * the channel is closed or count is negative.
     */
    public final int readData(int count, int timeoutMillis) {
        FtdiChannel ftdiChannel = this.channel;
        if (ftdiChannel == null) {
            return 0;
        }
        boolean open;
        synchronized (ftdiChannel) {
            open = ftdiChannel.opened;
        }
        if (!open) {
            return 0;
        }
        if (count < 0) {
            return 0;
        }
        this.rxLength = 0;
        byte[] buffer = new byte[count];
        long startTime = System.currentTimeMillis();
        int total = 0;
        // Busy loop: getQueueStatus is called again and again without sleeping until enough bytes
        // have come or the deadline passes.
        while (count > 0 && timeoutMillis + startTime >= System.currentTimeMillis()) {
            int available = this.channel.getQueueStatus();
            if (available > 0) {
                // Never reads more than is still wanted, so bytes meant for the next call stay
                // queued.
                if (available > count) {
                    available = count;
                }
                int read = this.channel.read(buffer, available);
                for (int i = 0; i < read; i++) {
                    this.rxBuffer[this.rxLength + i] = buffer[i];
                }
                total += read;
                this.rxLength += read;
                count -= read;
            }
        }
        if (count > 0) {
            Log.i("CanalUSB", "leDados() timeout no recebimento");
        }
        return total;
    }

    /**
     * Waits for the device's ACK, reads the framed answer in acknowledged
     * blocks and inflates it into {@link #response}.
     */
    public final int readResponse(int timeoutSeconds) {
        int chunkSize = this.blockSize;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte reply = 0;
        // Other bytes are skipped until ACK (6) or NAK (21) arrives, each wait lasting up to 2
        // seconds; a silent line ends the wait.
        while (readData(1, 2000) > 0) {
            reply = this.rxBuffer[0];
            if (reply == 21 || reply == 6) {
                break;
            }
        }
        if (reply == 21) {
            Log.i("CanalUSB", "respostaSAT() falha no envio");
            // -2 means the device rejected what was sent, and 0 that nothing came.
            return -2;
        }
        if (reply != 6) {
            Log.i("CanalUSB", "respostaSAT() nada recebido");
            return 0;
        }
        int remaining = 0;
        int windowEnd = 0;
        int state = 1;
        long startTime = 0L;
        long payloadLength = 0L;
        receive:
        while (true) {
            // The state goes through ReceiveStateMapper.map, and the cases fall through into each
            // other, so one pass can run from the header to the end of the body.
            switch (ReceiveStateMapper.map(state)) {
                case 0:
                    startTime = System.currentTimeMillis();
                    readData(5, timeoutSeconds * 1000);
                    // fall through
                case 1:
                    if (this.rxLength < 5) {
                        if (timeoutSeconds * 1000 + startTime < System.currentTimeMillis()) {
                            Log.i("CanalUSB", "respostaSAT() timeout header");
                            return -1;
                        }
                        state = 2;
                        continue;
                    }
                    // fall through
                case 2:
                    // The header must start with STX (2); its next four bytes are the
                    // little-endian body length.
                    if (this.rxBuffer[0] != 2) {
                        state = 2;
                        continue;
                    }
                    payloadLength = unsigned(this.rxBuffer[1]) | unsigned(this.rxBuffer[2]) << 8
                            | unsigned(this.rxBuffer[3]) << 16 | unsigned(this.rxBuffer[4]) << 24;
                    startTime = System.currentTimeMillis();
                    // windowEnd grows by chunkSize after each good chunk, so each read asks for at
                    // most one block; e.g. with blockSize 4096 a 10000-byte body comes as 4096,
                    // 4096 and 1808.
                    windowEnd = chunkSize;
                    remaining = (int) payloadLength;
                    state = 4;
                    // fall through
                case 3:
                    int received = 0;
                    while (remaining > 0) {
                        int chunk = windowEnd - received;
                        if (remaining <= chunk) {
                            chunk = remaining;
                        }
                        int count = readData(chunk, 200);
                        // A full chunk is kept and acknowledged with 5 before the next block is
                        // read.
                        if (count == chunk) {
                            payload.write(this.rxBuffer, 0, this.rxLength);
                            received += chunk;
                            remaining -= chunk;
                            windowEnd += chunkSize;
                            writeByte((byte) 5);
                            continue;
                        }
                        // Nothing came within 200 ms: the block size is halved for the next call,
                        // 3 is sent and -1 returned.
                        if (count == 0) {
                            if (this.blockSize == this.requestedBlockSize) {
                                if (this.blockSizeLimit > this.requestedBlockSize) {
                                    this.blockSizeLimit = this.requestedBlockSize;
                                }
                                this.requestedBlockSize = this.requestedBlockSize / 2;
                                if (this.requestedBlockSize < 32) {
                                    this.requestedBlockSize = 32;
                                }
                            }
                            writeByte((byte) 3);
                            Log.i("CanalUSB", "respostaSAT() nada recebido");
                            return -1;
                        }
                        // A short read is dropped and answered with NAK (21); received does not
                        // advance, so the same block is read again.
                        Log.i("CanalUSB", "respostaSAT() recebimento incompleto");
                        writeByte((byte) 21);
                    }
                    if (remaining != 0) {
                        continue;
                    }
                    // fall through
                case 4:
                    // A NUL byte is appended after the body before it is inflated.
                    this.rxBuffer[0] = 0;
                    payload.write(this.rxBuffer, 0, 1);
                    break receive;
                case 5:
                    break receive;
                default:
                    continue;
            }
        }
        // After the body the next byte must be ETX (3) within 100 ms; otherwise the block size is
        // lowered, 3 is sent and -1 returned.
        if (readData(1, 100) < 1) {
            if (this.blockSize == this.requestedBlockSize) {
                if (this.blockSizeLimit > this.requestedBlockSize) {
                    this.blockSizeLimit = this.requestedBlockSize;
                }
                this.requestedBlockSize = this.requestedBlockSize / 2;
                if (this.requestedBlockSize < 32) {
                    this.requestedBlockSize = 32;
                }
            }
            writeByte((byte) 3);
            Log.i("CanalUSB", "respostaSAT() ETX nao recebido");
            return -1;
        }
        if (this.rxBuffer[0] != 3) {
            Log.i("CanalUSB", "respostaSAT() ETX invalido");
            if (this.blockSize == this.requestedBlockSize) {
                if (this.blockSizeLimit > this.requestedBlockSize) {
                    this.blockSizeLimit = this.requestedBlockSize;
                }
                this.requestedBlockSize = this.requestedBlockSize / 2;
                if (this.requestedBlockSize < 32) {
                    this.requestedBlockSize = 32;
                }
            }
            writeByte((byte) 3);
            return -1;
        }
        // A good frame is confirmed with ACK (6).
        writeByte((byte) 6);
        // An empty body is reported as length 1, and response stays null as sendProtocol left it.
        if (payloadLength == 0L) {
            payloadLength = 1L;
        }
        // Bodies of two or more bytes are inflated; the return value is the compressed length, not
        // the text length, and ping and configureProtocol compare it against 3 and 2.
        if (payloadLength > 1L) {
            byte[] compressed = payload.toByteArray();
            InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(compressed));
            ByteArrayOutputStream inflated = new ByteArrayOutputStream(compressed.length);
            try {
                while (true) {
                    int read = inflaterInputStream.read();
                    if (read == -1) {
                        break;
                    }
                    inflated.write(read);
                }
                inflaterInputStream.close();
                inflated.close();
            } catch (IOException e) {
                // an incomplete body is not a valid response
                return -1;
            }
            this.response = new String(inflated.toByteArray(), Charset.forName("UTF8"));
        }
        return (int) payloadLength;
    }

    public SatUsbTransport(Context context) {
        SatUsbTransport.appContext = context;
        this.rxBuffer = new byte[8192];
    }

    public static long unsigned(byte value) {
        return value & 255;
    }

    /** XOR of the data taken as little-endian 32-bit words. */
    public static byte[] checksum(int length, byte[] data) {
        long sum = 0;
        int offset = 0;
        // A tail shorter than four bytes forms a word from the bytes present; e.g. 01 02 03 04 05
        // gives 0x04030201 XOR 0x05 = 0x04030204, returned as 04 02 03 04.
        while (length > 0) {
            long wordSize = length;
            if (wordSize > 4) {
                wordSize = 4;
            }
            long word = data[offset] & 255;
            if (wordSize > 1) {
                word |= unsigned(data[offset + 1]) << 8;
            }
            if (wordSize > 2) {
                word |= unsigned(data[offset + 2]) << 16;
            }
            if (wordSize > 3) {
                word |= unsigned(data[offset + 3]) << 24;
            }
            sum ^= word;
            offset = (int) (offset + wordSize);
            length = (int) (length - wordSize);
        }
        return new byte[]{(byte) (sum & 255), (byte) ((sum >> 8) & 255), (byte) ((sum >> 16) & 255), (byte) ((sum >> 24) & 255)};
    }

    public final boolean ping() {
        // Once a device is detected it is not pinged again until send clears satDetected.
        if (this.satDetected) {
            return true;
        }
        sendProtocol("\0");
        String logMessage;
        // The reply must have at least 3 compressed bytes; one starting with "SAT" marks the
        // device as found, and the rest becomes satId, e.g. "SAT12" gives 12.
        if (readResponse(1) >= 3) {
            if (this.response.startsWith("SAT")) {
                try {
                    this.satId = Integer.parseInt(this.response.substring(3));
                } catch (Exception e) {
                    this.satId = 0;
                }
                this.satDetected = true;
                Log.i("CanalUSB", "PingSat() ping: sucesso");
            }
            logMessage = "PingSat() ping: " + this.response;
        } else {
            logMessage = "PingSat() ping: falha";
        }
        Log.i("CanalUSB", logMessage);
        return this.satDetected;
    }

    public final void writeData(int length, byte[] data) {
        FtdiChannel ftdiChannel = this.channel;
        if (ftdiChannel == null) {
            return;
        }
        boolean open;
        synchronized (ftdiChannel) {
            open = ftdiChannel.opened;
        }
        if (!open) {
            return;
        }
        // The channel is purged before every write; nothing is written when there is no open
        // channel, and no error is reported.
        this.channel.purge((byte) 2);
        this.channel.write(data, length);
    }

    public final void configureProtocol() {
        this.blockSize = 4096;
        // Negotiation happens only for a device that reported a non-zero id, and only after a
        // failed receive lowered requestedBlockSize from 4096; e.g. after one timeout it sends
        // "0|0|1|2048".
        if (this.satId == 0) {
            return;
        }
        if (this.requestedBlockSize == 4096) {
            return;
        }
        Log.i("CanalUSB", "configuraProtocolo() Configurando protocolo em: " + this.requestedBlockSize);
        sendProtocol("0|0|1|" + this.requestedBlockSize);
        // blockSize changes only when the device answers with more than 2 bytes; otherwise it
        // stays at 4096.
        if (readResponse(1) > 2) {
            this.blockSize = this.requestedBlockSize;
        }
    }

    /**
     * The same close-and-clear as at the end of send, used here to move on to the next device.
     */
    public final void closeChannel() {
        FtdiChannel ftdiChannel = this.channel;
        if (ftdiChannel != null) {
            synchronized (ftdiChannel) {
                if (true == this.channel.isOpen()) {
                    this.channel.close();
                }
                this.channel = null;
            }
        }
    }
}
