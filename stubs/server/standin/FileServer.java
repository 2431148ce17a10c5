// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the file server on a second loopback port, storing uploads in memory by tag and serving them.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Packets both ways: byte 119, i32 total length (whole packet), i16 function, string tag, byte crc
 * (the client writes 0 and checks nothing; so does this server), then the body. Functions:
 * upload 1011 -> 1012, block 1013 -> 1014, end 1015 -> 1016; download 1019 -> 1020,
 * 1017 -> 1013, and a final 1016 from the client that gets no reply.
 */
final class FileServer implements Closeable {
    static final int START = 119, BLOCK = 8192, MAX_FILE = 16 << 20, MAX_PACKET = BLOCK * 2 + 1024;

    private final ServerSocket listener;
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> names = new ConcurrentHashMap<String, String>();
    private final AtomicInteger nextTag = new AtomicInteger();
    private final String tagPrefix;
    private volatile boolean closed;

    FileServer(String tagPrefix) throws IOException {
        this.tagPrefix = tagPrefix;
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread t = new Thread(new Runnable() { public void run() { acceptLoop(); } }, "standin-files-" + port());
        t.setDaemon(true);
        t.start();
    }

    int port() { return listener.getLocalPort(); }

    byte[] uploaded(String tag) { return tag == null ? null : files.get(tag); }

    String put(byte[] data, String name) {
        String tag = tagPrefix + "-f" + nextTag.incrementAndGet();
        names.put(tag, name == null ? "" : name);
        files.put(tag, data.clone());
        return tag;
    }

    public void close() {
        closed = true;
        try { listener.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                final Socket s = listener.accept();
                Thread t = new Thread(new Runnable() { public void run() { serve(s); } }, "standin-file-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) StandInServer.log("file server accept failed: " + e);
            }
        }
    }

    /** One connection: any sequence of uploads and downloads until the client closes it. */
    private void serve(Socket s) {
        String upTag = null, upName = null, downTag = null;
        int upSize = 0, downPos = 0;
        ByteArrayOutputStream up = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int start = in.read();
                if (start < 0) return;
                int len = in.readInt();
                if (start != START || len < 10 || len > MAX_PACKET) throw new IOException("bad packet " + start + "/" + len);
                byte[] rest = new byte[len - 5];
                in.readFully(rest);
                Frames.Reader r = new Frames.Reader(rest);
                int fn = r.u16();
                String tag = r.str();
                r.i8();                                   // crc, always 0 from the client
                switch (fn) {
                case 1011: {                              // i32 sender, i16 n, n x i32 dest, name, i32 size, reserve
                    r.i32();
                    for (int n = r.u16(); n > 0; n--) r.i32();
                    upName = r.remaining() > 0 ? r.str() : "";
                    upSize = r.remaining() >= 4 ? r.i32() : -1;
                    if (upSize < 0 || upSize > MAX_FILE) {
                        upTag = null;
                        send(out, 1012, "", new Frames.Writer().i16(1).str("bad file size " + upSize).str(""));
                    } else {
                        upTag = tagPrefix + "-f" + nextTag.incrementAndGet();
                        up = new ByteArrayOutputStream(upSize);
                        send(out, 1012, upTag, new Frames.Writer().i16(0).str("").str(upTag));
                    }
                    break;
                }
                case 1013: {                              // i32 block no, i32 length, bytes
                    r.i32();
                    int n = r.i32();
                    boolean ok = upTag != null && upTag.equals(tag) && n >= 0 && n <= r.remaining()
                            && up.size() + n <= upSize;
                    if (ok) up.write(r.bytes(n), 0, n);
                    send(out, 1014, tag, new Frames.Writer().i32(ok ? 0 : 1).i16(0));
                    break;
                }
                case 1015: {                              // byte cmpType, i32 file size
                    r.i8();
                    int size = r.i32();
                    boolean ok = upTag != null && upTag.equals(tag) && up.size() == upSize && size == upSize;
                    if (ok) {
                        names.put(upTag, upName == null ? "" : upName);
                        files.put(upTag, up.toByteArray());
                    }
                    send(out, 1016, tag, new Frames.Writer().i32(ok ? 0 : 2).i16(0));
                    upTag = null;
                    up = null;
                    break;
                }
                case 1019: {                              // string tag, i32 sender, i32 receiver
                    String want = r.str();
                    byte[] data = files.get(want);
                    Frames.Writer w = new Frames.Writer();
                    if (data == null) {
                        downTag = null;
                        w.i16(1).str("no file with tag " + want).str("").i16(0).str("").i32(0).str("");
                    } else {
                        downTag = want;
                        downPos = 0;
                        w.i16(0).str("").str("127.0.0.1").i16(port()).str(names.get(want)).i32(data.length).str("");
                    }
                    send(out, 1020, want, w);
                    break;
                }
                case 1017: {                              // i32 block no, i32 wanted length -> 1013
                    int blk = r.i32(), want = r.i32();
                    byte[] data = downTag == null ? null : files.get(downTag);
                    int n = data == null ? 0 : Math.max(0, Math.min(Math.min(want, BLOCK), data.length - downPos));
                    Frames.Writer w = new Frames.Writer().i32(blk).i32(n);
                    if (n > 0) w.bytes(java.util.Arrays.copyOfRange(data, downPos, downPos + n));
                    downPos += n;
                    send(out, 1013, tag, w);
                    break;
                }
                case 1016:                                // download finished: no reply
                    downTag = null;
                    break;
                default:
                    StandInServer.log("file server: unknown function " + fn + ", closing");
                    return;
                }
            }
        } catch (EOFException e) {
            // client closed the connection
        } catch (Exception e) {
            if (!closed) StandInServer.log("file server connection failed: " + e);
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private static void send(OutputStream out, int fn, String tag, Frames.Writer body) throws IOException {
        byte[] b = body.toBytes();
        Frames.Writer h = new Frames.Writer().i16(fn).str(tag).i8(0);
        int len = 5 + h.size() + b.length;
        byte[] head = h.toBytes();
        byte[] p = new byte[len];
        p[0] = (byte) START;
        Frames.putInt(p, 1, len);
        System.arraycopy(head, 0, p, 5, head.length);
        System.arraycopy(b, 0, p, 5 + head.length, b.length);
        out.write(p);
        out.flush();
    }
}
