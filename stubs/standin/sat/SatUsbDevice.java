// Stand-in for a SAT on an FTDI USB-serial line (the Urano framing): it takes the host's frame
// (STX, 4-byte little-endian length, the deflated command in 1024-byte blocks each followed by an
// XOR checksum that it acknowledges with 5 or rejects with 21, ETX), answers 6, then sends the
// deflated SatDevice answer framed the same way in acknowledged chunks, ending with ETX.
package standin.sat;

import ftdi.FtdiDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

public class SatUsbDevice implements FtdiDriver.FtdiDevice {
    public final SatDevice sat;
    /** Blocks to reject with 21 before accepting, as line noise would. */
    public int blocksToReject;
    /** Blocks rejected so far, and the frames (requests) received whole. */
    public int rejectedBlocks;
    public int framesReceived;
    /** Answer chunk size; the host asks for another with "0|0|1|size". */
    public int chunkSize = 4096;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private int length = -1;
    private byte[] answer;
    private int answerSent;

    public SatUsbDevice(SatDevice sat) {
        this.sat = sat;
    }

    @Override
    public synchronized byte[] onWrite(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : data) {
            take(b, out);
        }
        return out.toByteArray();
    }

    private void take(byte b, ByteArrayOutputStream out) {
        if (answer != null) {
            // The host acknowledges the answer: 5 next chunk, 21 same chunk again, 3 abort, 6 done.
            if (b == 5 && answerSent < answer.length) {
                answerSent = Math.min(answer.length, answerSent + chunkSize);
                sendChunk(out);
            } else if (b == 21) {
                sendChunk(out);
            } else if (b == 3 || b == 6) {
                answer = null;
            }
            return;
        }
        pending.write(b);
        byte[] p = pending.toByteArray();
        if (length < 0) {
            if (p[0] != 2) {
                pending.reset();
            } else if (p.length == 5) {
                length = (p[1] & 255) | (p[2] & 255) << 8 | (p[3] & 255) << 16 | (p[4] & 255) << 24;
                pending.reset();
                payload.reset();
            }
            return;
        }
        int rest = length - payload.size();
        if (length <= 1) {
            // raw message: body, one checksum, ETX, no per-block answer
            if (p.length == length + 5) {
                pending.reset();
                byte[] body = Arrays.copyOf(p, length);
                boolean ok = Arrays.equals(checksum(body), Arrays.copyOfRange(p, length, length + 4)) && p[length + 4] == 3;
                finish(body, ok, out);
            }
            return;
        }
        if (rest == 0) {
            pending.reset();
            finish(payload.toByteArray(), b == 3, out);
            return;
        }
        int block = Math.min(1024, rest);
        if (p.length == block + 4) {
            pending.reset();
            byte[] body = Arrays.copyOf(p, block);
            if (rejectedBlocks < blocksToReject || !Arrays.equals(checksum(body), Arrays.copyOfRange(p, block, block + 4))) {
                rejectedBlocks++;
                out.write(21);
            } else {
                payload.writeBytes(body);
                out.write(5);
            }
        }
    }

    private void finish(byte[] body, boolean ok, ByteArrayOutputStream out) {
        length = -1;
        if (!ok) {
            out.write(21);
            return;
        }
        framesReceived++;
        String command = body.length <= 1 ? new String(body, StandardCharsets.UTF_8) : inflate(body);
        String reply;
        if (command.equals("\0")) {
            reply = "SAT" + sat.serialNumber;
        } else if (command.startsWith("0|0|1|")) {
            chunkSize = Integer.parseInt(command.substring(6));
            reply = "OK";
        } else {
            reply = sat.command(command);
        }
        byte[] deflated = deflate(reply);
        answer = new byte[deflated.length + 5];
        answer[0] = 2;
        for (int i = 0; i < 4; i++) {
            answer[1 + i] = (byte) (deflated.length >> (8 * i));
        }
        System.arraycopy(deflated, 0, answer, 5, deflated.length);
        out.write(6);
        out.write(answer, 0, 5);
        answer = deflated;
        answerSent = 0;
        sendChunk(out);
    }

    /** The chunk from answerSent, or the closing ETX once the whole answer went out. */
    private void sendChunk(ByteArrayOutputStream out) {
        if (answerSent >= answer.length) {
            out.write(3);
            return;
        }
        out.write(answer, answerSent, Math.min(chunkSize, answer.length - answerSent));
    }

    static byte[] checksum(byte[] data) {
        long sum = 0;
        for (int i = 0; i < data.length; i += 4) {
            long word = 0;
            for (int k = 0; k < 4 && i + k < data.length; k++) {
                word |= (long) (data[i + k] & 255) << (8 * k);
            }
            sum ^= word;
        }
        return new byte[]{(byte) sum, (byte) (sum >> 8), (byte) (sum >> 16), (byte) (sum >> 24)};
    }

    private static String inflate(byte[] data) {
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static byte[] deflate(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
