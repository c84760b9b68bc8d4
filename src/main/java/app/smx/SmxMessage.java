package app.smx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * One SMX message: "smx\r\n", "key: value" header lines each ending in CRLF, two more CRLFs, then
 * the body. {@code content-size} is the body's byte count, {@code edc-word} the CRC-16 of the body
 * (decimal), {@code content-type} "octet-stream" or "z-compressed" (zlib). The reading side fills
 * {@link #rawData} byte by byte, moving {@link #mode} from 2 (expecting the "s" of "smx") to 9 (body).
 */
public final class SmxMessage {
    public final Map<String, String> headers = new LinkedHashMap<>();
    public ByteArrayOutputStream body = new ByteArrayOutputStream();
    public final ByteArrayOutputStream rawData = new ByteArrayOutputStream();
    public int mode = 2;
    public int position = 0;
    public int crlfCount = 0;
    public int contentSize = 0;

    public SmxMessage() {
    }

    public SmxMessage(String code) {
        headers.put("code", code);
    }

    /** Drops what was read of the preamble and header, and starts looking for "smx" again. */
    public void resetRaw() {
        rawData.reset();
        position = 0;
        crlfCount = 0;
        mode = 2;
    }

    /**
     * Reads the header lines gathered in rawData. False when a line has no ":", the code is missing
     * or content-size is not a number.
     */
    public boolean parse() {
        String text = new String(rawData.toByteArray(), StandardCharsets.UTF_8);
        if (!text.startsWith("smx\r\n")) {
            return false;
        }
        headers.clear();
        for (String line : text.substring(5).split("\r\n")) {
            if (line.isEmpty()) {
                continue;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                return false;
            }
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        if (headers.get("code") == null) {
            return false;
        }
        try {
            String size = headers.get("content-size");
            contentSize = size == null ? 0 : Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return false;
        }
        return contentSize >= 0;
    }

    /** Inflates a z-compressed body in place. */
    public void decompress() {
        ByteArrayOutputStream inflated = new ByteArrayOutputStream();
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(body.toByteArray()))) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                inflated.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return;
        }
        body = inflated;
        headers.put("content-type", "octet-stream");
        headers.put("content-size", "" + body.size());
    }

    /** The message on the wire, with content-size and edc-word taken from the body. */
    public byte[] encode() {
        byte[] data = body.toByteArray();
        headers.put("content-size", "" + data.length);
        headers.put("edc-word", "" + Crc16Table.compute(data));
        StringBuilder header = new StringBuilder("smx\r\n");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            header.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }
        header.append("\r\n\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.toString().getBytes(StandardCharsets.UTF_8));
        out.writeBytes(data);
        return out.toByteArray();
    }
}
