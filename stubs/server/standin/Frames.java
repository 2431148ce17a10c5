// Stand-in for the app's backend server, used by tests and local runs. It is NOT the real server:
// it only speaks enough of the wire protocol (big-endian, 28-byte header + 20-byte Sky header +
// body) to answer the client from in-memory state.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.Inflater;

/** Encode/decode helpers for the wire format. All integers are big-endian. */
public final class Frames {
    public static final int HEADER = 28, SKY_HEADER = 20, BODY_START = HEADER + SKY_HEADER;
    public static final int START_TAG = 0x77, EXT_TAG_SKY = 10;
    /** sign byte for server messages: packet type answer(2), deliver forward(1), deal interGroup(3). */
    static final int SIGN_ANSWER = 0x36;
    static final int CMD_VERSION = 0x10;

    private Frames() {}

    /** A received message, already checked and (if flagged) inflated. */
    public static final class Msg {
        public int command, cmdVersion, algo, serial, srcSocketHandle, srcUserId;
        public byte[] body;
    }

    /** Builds a whole message with both CRCs. Sky serial is written as u16; dst handle/user are 0. */
    public static byte[] frame(int command, int skySerial, int algo, byte[] body, int srcSocketHandle) {
        if (body == null) body = new byte[0];
        int len = BODY_START + body.length;
        byte[] m = new byte[len];
        m[0] = (byte) START_TAG;
        m[1] = 0;
        m[2] = (byte) SIGN_ANSWER;
        putInt(m, 3, command);
        m[7] = (byte) CMD_VERSION;
        putInt(m, 8, 0);            // header serial, unused by the client
        m[12] = (byte) algo;
        putInt(m, 13, 0);           // srcApp
        putInt(m, 17, 0);           // dstApp
        m[21] = (byte) EXT_TAG_SKY;
        putInt(m, 22, len);
        putShort(m, 26, sum(m, 2, 24));
        putShort(m, 28, skySerial);
        putInt(m, 30, srcSocketHandle);
        putInt(m, 34, 0);           // srcUserId
        putInt(m, 38, 0);           // dstSocketHandle
        putInt(m, 42, 0);           // dstUserId
        putShort(m, 46, sum(m, 28, 18));
        System.arraycopy(body, 0, m, BODY_START, body.length);
        return m;
    }

    /** Header is usable: start tag, CRC over bytes 2..25, Sky ext tag and a sane length. */
    static boolean headerOk(byte[] h, int maxLen) {
        if ((h[0] & 0xff) != START_TAG) return false;
        if (sum(h, 2, 24) != getU16(h, 26)) return false;
        int len = getInt(h, 22);
        return (h[21] & 0xff) == EXT_TAG_SKY && len >= BODY_START && len <= maxLen;
    }

    /** Parses header + rest (Sky header and body); returns null when the Sky-header CRC is wrong. */
    static Msg parse(byte[] h, byte[] rest) throws Exception {
        if (sum(rest, 0, 18) != getU16(rest, 18)) return null;
        Msg msg = new Msg();
        msg.command = getInt(h, 3);
        msg.cmdVersion = h[7] & 0xff;
        msg.algo = h[12] & 0xff;
        msg.serial = getU16(rest, 0);
        msg.srcSocketHandle = getInt(rest, 2);
        msg.srcUserId = getInt(rest, 6);
        byte[] body = new byte[rest.length - SKY_HEADER];
        System.arraycopy(rest, SKY_HEADER, body, 0, body.length);
        // SkyRequestMessage sets bit 0 for zlib; encryption (code<<3) never applies without a key.
        msg.body = (msg.algo & 0x01) != 0 ? inflate(body) : body;
        return msg;
    }

    static int sum(byte[] b, int off, int n) {
        int s = 0;
        for (int i = off; i < off + n; i++) s += b[i] & 0xff;
        return s & 0xffff;
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24); b[off + 1] = (byte) (v >>> 16); b[off + 2] = (byte) (v >>> 8); b[off + 3] = (byte) v;
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 8); b[off + 1] = (byte) v;
    }

    static int getInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    static int getU16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    static byte[] inflate(byte[] in) throws Exception {
        Inflater inf = new Inflater();
        try {
            inf.setInput(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 4 + 64);
            byte[] buf = new byte[8192];
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
                    throw new java.util.zip.DataFormatException("truncated zlib body");
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            inf.end();
        }
    }

    public static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Body writer: i8 / i16 / i32 / string ([i16 length][UTF-8]). */
    public static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        public Writer i8(int v) { out.write(v); return this; }
        public Writer i16(int v) { out.write(v >>> 8); out.write(v); return this; }
        public Writer i32(int v) { i16(v >>> 16); return i16(v); }
        public Writer bytes(byte[] b) { out.write(b, 0, b.length); return this; }
        public Writer str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            if (b.length > 0xffff) throw new IllegalArgumentException("string too long for i16 length: " + b.length);
            return i16(b.length).bytes(b);
        }
        public int size() { return out.size(); }
        public byte[] toBytes() { return out.toByteArray(); }
    }

    /** Body reader; string lengths are read as unsigned (as the client's PacketStream does). */
    public static final class Reader {
        private final byte[] b;
        private int pos;
        public Reader(byte[] b) { this.b = b; }
        private void need(int n) {
            if (n < 0 || pos + n > b.length) throw new IllegalArgumentException("body too short: need " + n + " at " + pos + " of " + b.length);
        }
        public int remaining() { return b.length - pos; }
        public byte i8() { need(1); return b[pos++]; }
        public short i16() { need(2); short v = (short) getU16(b, pos); pos += 2; return v; }
        public int u16() { return i16() & 0xffff; }
        public int i32() { need(4); int v = getInt(b, pos); pos += 4; return v; }
        public byte[] bytes(int n) { need(n); byte[] r = new byte[n]; System.arraycopy(b, pos, r, 0, n); pos += n; return r; }
        public String str() { return new String(bytes(u16()), StandardCharsets.UTF_8); }
    }
}
