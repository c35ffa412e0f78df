/* Stand-in for the dash-cam recorder (its Wi-Fi side), which can't be had here. One HTTP port takes
 * the control commands libCarControl sends ("/?custom=1&msg_id=N&p1=..&p2=..&p3=.."), serves the SD
 * card's files, takes the firmware upload ("/?custom=1&file_upload&md5=..") and answers the RTSP
 * player; the notify port takes the heartbeat ("HB ..." -> "HB_ACK"), GPS data, and pushes
 * notifications as {"type","param"} lines. State is real: files in a folder, settings in memory.
 * Ports are ParamManager's (80, 3333); give each instance its own loopback address (127.x.y.z). */
package cn.renlario.devices.recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Looper;

import cn.renlario.aonicardv.param.ParamManager.CarServerParam;
import cn.renlario.httpcontrolutil.CarControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;

public class RecorderStandIn {
    public static final String SD_ROOT = "/mnt/sd";
    public static final String[][] FOLDERS = {{"normal", "Normal"}, {"event", "Event"}, {"photo", "Photo"}};
    private static final String[][] DEFAULT_SETTINGS = {
            {"video_resolution", "1080P", "1080P,720P"},
            {"loop_record", "3MIN", "1MIN,3MIN,5MIN"},
            {"gsensor", "MID", "OFF,LOW,MID,HIGH"},
            {"audio_record", "ON", "ON,OFF"},
            {"parking_monitor", "OFF", "ON,OFF"}};
    private static File template;

    public final String host;
    public final int httpPort, notifyPort;
    public final File sdDir;
    // What the device info reply carries; the firmware tests may change them.
    public String model = "D123", chip = "NT", fwVersion = "V1.0.0", buildTime = "2024-01-01 12:00:00";
    public String wifiSsid = "CARDV_D123", wifiPassword = "12345678";
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final List<String> gpsReceived = new CopyOnWriteArrayList<>();
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public volatile String verifiedMd5;
    public volatile byte[] firmware;
    public volatile boolean rtspOn;
    public volatile int rtspRequests;
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();
    private final List<Socket> openSockets = new CopyOnWriteArrayList<>();
    private ServerSocket httpServer, notifyServer;
    private int seq;

    public RecorderStandIn(String host, int httpPort, int notifyPort, File sdDir) {
        this.host = host;
        this.httpPort = httpPort;
        this.notifyPort = notifyPort;
        this.sdDir = sdDir;
        resetSettings();
    }

    /** A recorder on ParamManager's ports with a few videos (each with its .gps) and photos. */
    public static RecorderStandIn withMedia(String host, File sdDir) throws Exception {
        RecorderStandIn r = new RecorderStandIn(host, CarServerParam.CarControlHttpPort, CarServerParam.CarControlNotifyPort, sdDir);
        r.addVideo("normal", "20240501120000_0001");
        r.addVideo("normal", "20240501120300_0002");
        r.addVideo("event", "20240501120500_0003");
        r.addPhoto("20240501120100_0004");
        r.addPhoto("20240501120200_0005");
        return r;
    }

    public RecorderStandIn start() throws Exception {
        httpServer = listen(httpPort);
        notifyServer = listen(notifyPort);
        accept(httpServer, true);
        accept(notifyServer, false);
        return this;
    }

    public void stop() {
        close(httpServer);
        close(notifyServer);
        for (Socket s : openSockets) close(s);
    }

    /** Pushes a notification to every heartbeat link. */
    public void notify(String type, String param) {
        String line = new JSONObject(map("type", type, "param", param)).toString() + "\n";
        for (Socket s : notifyClients) {
            try {
                synchronized (s) {
                    s.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                notifyClients.remove(s);
            }
        }
    }

    /** A fresh loopback address, so parallel runs don't share ParamManager's fixed ports. */
    public static String randomHost() {
        java.util.Random r = new java.util.Random();
        return "127.0." + (1 + r.nextInt(250)) + "." + (2 + r.nextInt(250));
    }

    /** Links CarControl to this recorder as the app does (setParam, HeartBeatStart, device info) and waits for it. */
    public RecorderStandIn linkUp() throws Exception {
        CarControl.setOnHeartBeatCallBack(LINK_CALLBACK);
        CarControl.setParam(host, httpPort);
        CarControl.HeartBeatStart(host, notifyPort, "test", "1");
        await(() -> CarControl.IsConnected.get());
        CarControl.doGetDeviceInfo(null);
        await(() -> CarControl.DeviceInfo.model != null);
        return this;
    }

    /** Stops the heartbeat and this recorder. */
    public void shutdown() throws Exception {
        CarControl.HeartBeatStop();
        stop();
        await(() -> !CarControl.IsConnected.get());
    }

    /** Runs the main looper until cond holds; the link's callbacks come from its own threads. */
    public static void await(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static final CarControl.OnHeartBeatCallBack LINK_CALLBACK = new CarControl.OnHeartBeatCallBack() {
        @Override
        public void OnHeartBeatConnectOK() {
        }

        @Override
        public void OnHeartBeatConnectFail() {
        }

        @Override
        public void OnHeartBeatDisconnect() {
        }
    };

    public String devicePath(String type, String name) {
        return SD_ROOT + "/" + folder(type) + "/" + name;
    }

    public File file(String devicePath) {
        return new File(sdDir, devicePath.substring(SD_ROOT.length()));
    }

    public String addVideo(String type, String base) throws Exception {
        File f = file(devicePath(type, base + ".MP4"));
        f.getParentFile().mkdirs();
        Files.copy(template("clip.MP4").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(f.getParentFile(), base + ".gps").toPath(), nmea(base).getBytes(StandardCharsets.UTF_8));
        return devicePath(type, f.getName());
    }

    public String addPhoto(String base) throws Exception {
        File f = file(devicePath("photo", base + ".JPG"));
        f.getParentFile().mkdirs();
        Files.copy(template("photo.JPG").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return devicePath("photo", f.getName());
    }

    private void resetSettings() {
        settings.clear();
        for (String[] s : DEFAULT_SETTINGS) settings.put(s[0], s[1]);
    }

    private String options(String key) {
        for (String[] s : DEFAULT_SETTINGS) if (s[0].equals(key)) return s[2];
        return null;
    }

    private static String folder(String type) {
        for (String[] f : FOLDERS) if (f[0].equals(type)) return f[1];
        return "Normal";
    }

    // ---- the control commands ----

    private byte[] command(int msgId, String p1, String p2) throws Exception {
        commands.add(msgId + (p1 == null ? "" : " " + p1) + (p2 == null ? "" : " " + p2));
        JSONObject r = new JSONObject();
        r.put("msg_id", msgId);
        r.put("rval", 0);
        switch (msgId) {
            case 1:
                String base = "http://" + host + ":" + httpPort;
                r.put("brand", "Aoni").put("model", model).put("chip", chip).put("fw_ver", fwVersion)
                        .put("sn", "AONI0001").put("build_time", buildTime)
                        .put("rtsp_url", "rtsp://" + host + ":" + httpPort + "/live/front")
                        .put("rear_rtsp_url", "rtsp://" + host + ":" + httpPort + "/live/rear")
                        .put("rear", "1").put("file_server_port", String.valueOf(httpPort))
                        .put("ota_path", base + "/?custom=1&file_upload&md5=")
                        .put("online_play", 1).put("support_gps", 1).put("have_gps", 1).put("gps", 1).put("get_thumb_on_rec", 1);
                break;
            case 2:
                r.put("param", addPhoto(stamp()));
                break;
            case 3:
                final String path = addVideo("event", stamp());
                r.put("param", path);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RecorderStandIn.this.notify("small_video_end", path);
                    }
                }).start();
                break;
            case 4:
                for (String[] f : FOLDERS) deleteAll(new File(sdDir, f[1]));
                break;
            case 5:
                resetSettings();
                break;
            case 6:
                JSONArray all = new JSONArray();
                for (Map.Entry<String, String> e : settings.entrySet())
                    all.put(new JSONObject(map(e.getKey(), e.getValue(), "options", options(e.getKey()))));
                r.put("param", all);
                break;
            case 7:
                if (settings.containsKey(p1)) r.put("type", p1).put("param", settings.get(p1));
                else r.put("rval", -1);
                break;
            case 8:
                if (options(p1) != null && Arrays.asList(options(p1).split(",")).contains(p2)) settings.put(p1, p2);
                else r.put("rval", -1);
                break;
            case 9:
                r.put("type", p1).put("param", fileList(p1));
                break;
            case 10:
                return thumbnail(p1);
            case 11:
                for (String p : p2 == null ? new String[0] : p2.split(",")) {
                    if (!p.startsWith(SD_ROOT + "/") || p.contains("..") || !file(p).delete()) r.put("rval", -1);
                    new File(file(p).getPath().replaceAll("\\.[^./]*$", "") + ".gps").delete();
                }
                break;
            case 13:
                rtspOn = true;
                break;
            case 18:
                if (p1 == null || p1.isEmpty()) r.put("rval", -1);
                else {
                    wifiSsid = p1;
                    if (p2 != null) wifiPassword = p2;
                }
                break;
            case 19:
                // Total is always 32 GiB here, where a recorder reports the capacity of the card
                // it holds; free is that total minus the bytes of every file under sdDir, .gps
                // side-files included.
                r.put("param", new JSONObject().put("total", 32L << 30).put("free", (32L << 30) - usedBytes(sdDir)));
                break;
            case 20:
                r.put("param", wifiPassword);
                break;
            case 21:
            case 25:
                r.put("param", "1");
                break;
            case 22:
                if (p1 != null && p1.matches("[0-9a-fA-F]{32}")) verifiedMd5 = p1.toUpperCase(Locale.US);
                else r.put("rval", -1);
                break;
            case 23:
                rtspOn = false;
                break;
            case 24:
            case 99:
                break;
            default:
                r.put("rval", -1);
        }
        return r.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONArray fileList(String type) {
        File[] files = new File(sdDir, folder(type)).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) for (File f : files) if (!f.getName().endsWith(".gps")) names.add(f.getName());
        Collections.sort(names, Collections.<String>reverseOrder());
        JSONArray list = new JSONArray();
        for (String n : names)
            list.put(new JSONObject(map("path", devicePath(type, n), "date", fileTime(n))));
        return list;
    }

    /** header "type|path|size|WxH|time[|fps|duration]", a comma, then the JPEG (photo) or IDR frame (.MP4). */
    private byte[] thumbnail(String path) throws Exception {
        if (path == null || !path.startsWith(SD_ROOT + "/") || path.contains("..") || !file(path).isFile()) return null;
        File f = file(path);
        boolean video = path.endsWith(".MP4");
        String header = (video ? "video" : "photo") + "|" + path + "|" + f.length() + "|" + (video ? "320x180" : "640x360")
                + "|" + fileTime(f.getName()) + (video ? "|10|2" : "") + ",";
        byte[] image = video
                ? ffmpeg("-i", f.getPath(), "-frames:v", "1", "-c:v", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "h264", "-")
                : ffmpeg("-i", f.getPath(), "-vf", "scale=160:90", "-f", "mjpeg", "-");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.getBytes(StandardCharsets.UTF_8));
        out.write(image);
        return out.toByteArray();
    }

    // ---- the HTTP port ----

    private void serveHttp(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String[] request;
        while ((request = readHead(in)) != null) {
            String[] line = request[0].split(" ");
            if (line.length < 3) return;
            if (line[2].startsWith("RTSP/")) {
                // Enough RTSP for the player stand-in: every request is answered OK.
                rtspRequests++;
                String cseq = header(request, "CSeq");
                // Each RTSP request gets only a status line and its CSeq: DESCRIBE carries no SDP
                // body, SETUP no Session or Transport header, and PLAY starts no media, whereas an
                // RTSP server must send these before a player can receive video; any path
                // containing /live/ gets 200 OK even while rtspOn is false.
                out.write(("RTSP/1.0 " + (rtspOn || line[1].contains("/live/") ? "200 OK" : "404 Not Found") + "\r\nCSeq: "
                        + (cseq == null ? "0" : cseq) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                continue;
            }
            String length = header(request, "Content-Length");
            byte[] body = readN(in, length == null ? 0 : Integer.parseInt(length));
            Map<String, String> q = query(line[1]);
            if (line[0].equals("POST") && q.containsKey("file_upload")) {
                boolean ok = takeFirmware(body, header(request, "Content-Type"), q.get("md5"));
                respond(out, 200, ("{\"rval\":" + (ok ? 0 : -1) + "}").getBytes(StandardCharsets.UTF_8));
                final String result = ok ? "ok" : "fail";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ignored) {
                        }
                        RecorderStandIn.this.notify("fw_update", result);
                    }
                }).start();
            } else if (q.containsKey("msg_id")) {
                byte[] reply = command(Integer.parseInt(q.get("msg_id")), q.get("p1"), q.get("p2"));
                respond(out, reply == null ? 404 : 200, reply == null ? new byte[0] : reply);
            } else {
                String path = URLDecoder.decode(line[1].split("\\?")[0], "UTF-8");
                File f = path.startsWith(SD_ROOT + "/") && !path.contains("..") ? file(path) : null;
                if (f != null && f.isFile()) respond(out, 200, Files.readAllBytes(f.toPath()));
                else respond(out, 404, new byte[0]);
            }
            if ("close".equalsIgnoreCase(header(request, "Connection")) || request[0].endsWith("HTTP/1.0")) return;
        }
    }

    /** Multipart (one part) or the raw body CustomFileUpload sends; checked against md5 when given. */
    private boolean takeFirmware(byte[] body, String contentType, String md5) throws Exception {
        String boundary = contentType != null && contentType.contains("boundary=") ? contentType.split("boundary=")[1].trim() : null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = 0, end = body.length;
        if (boundary != null && text.startsWith("--" + boundary)) {
            start = text.indexOf("\r\n\r\n") + 4;
            end = text.indexOf("\r\n--" + boundary, start);
        } else if (boundary != null) {
            int footer = text.lastIndexOf("\r\n--" + boundary);
            if (footer < 0) footer = text.lastIndexOf("\r\n" + boundary);
            if (footer >= 0) end = footer;
        }
        if (start < 4 && boundary != null && text.startsWith("--" + boundary) || end < start) return false;
        byte[] fw = Arrays.copyOfRange(body, start, end);
        String sum = hex(MessageDigest.getInstance("MD5").digest(fw));
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(sum)) return false;
        if (verifiedMd5 != null && !verifiedMd5.equalsIgnoreCase(sum)) return false;
        firmware = fw;
        return true;
    }

    // ---- the notify port: heartbeat, GPS data, notifications ----

    private void serveNotify(Socket s) throws Exception {
        notifyClients.add(s);
        try {
            InputStream in = s.getInputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.startsWith("HB")) {
                    synchronized (s) {
                        s.getOutputStream().write("HB_ACK\n".getBytes(StandardCharsets.UTF_8));
                    }
                } else if (line.startsWith("GPS:")) {
                    // "GPS:<port>|" then 4 hex digits a char
                    String hex = line.substring(line.indexOf('|') + 1);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i + 4 <= hex.length(); i += 4) sb.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
                    gpsReceived.add(sb.toString());
                }
            }
        } finally {
            notifyClients.remove(s);
        }
    }

    // ---- plumbing ----

    private ServerSocket listen(int port) throws Exception {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        return ss;
    }

    private void accept(final ServerSocket ss, final boolean http) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        openSockets.add(s);
                        Thread c = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (http) serveHttp(s);
                                    else serveNotify(s);
                                } catch (Exception ignored) {
                                } finally {
                                    close(s);
                                    openSockets.remove(s);
                                }
                            }
                        });
                        c.setDaemon(true);
                        c.start();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "recorder-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private static void respond(OutputStream out, int code, byte[] body) throws Exception {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Length: " + body.length
                + "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String[] readHead(InputStream in) throws Exception {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) lines.add(line);
        return lines.isEmpty() ? null : lines.toArray(new String[0]);
    }

    private static String header(String[] head, String name) {
        for (String h : head) if (h.regionMatches(true, 0, name + ":", 0, name.length() + 1)) return h.substring(name.length() + 1).trim();
        return null;
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString("UTF-8");
    }

    private static byte[] readN(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        int off = 0, r;
        while (off < n && (r = in.read(b, off, n - off)) > 0) off += r;
        return b;
    }

    private static Map<String, String> query(String uri) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        int i = uri.indexOf('?');
        if (i < 0) return q;
        for (String kv : uri.substring(i + 1).split("&")) {
            int eq = kv.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private synchronized String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "_%04d", 100 + ++seq);
    }

    /** "20240501120000_0001.MP4" -> "2024-05-01 12:00:00" */
    private static String fileTime(String name) {
        String d = name.replaceAll("[^0-9]", "");
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " " + d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
    }

    /** The side-file: $GPRMC lines one a second for the clip's 2 s (UTC, knots). */
    private static String nmea(String base) {
        String d = base.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String body = String.format(Locale.US, "GPRMC,%s%02d.00,A,2232.%04d,N,11403.%04d,E,27.0,90.0,%s%s%s,,,A",
                    d.substring(8, 12), Integer.parseInt(d.substring(12, 14)) + i, 1000 + i * 8, 2000 + i * 10,
                    d.substring(6, 8), d.substring(4, 6), d.substring(2, 4));
            int sum = 0;
            for (char c : body.toCharArray()) sum ^= c;
            sb.append('$').append(body).append(String.format(Locale.US, "*%02X\r\n", sum));
        }
        return sb.toString();
    }

    private static synchronized File template(String name) throws Exception {
        if (template == null) {
            template = Files.createTempDirectory("recorder-media").toFile();
            template.deleteOnExit();
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x180:rate=10", "-t", "2", "-c:v", "libx264", "-g", "10",
                    "-pix_fmt", "yuv420p", new File(template, "clip.MP4").getPath());
            ffmpeg("-f", "lavfi", "-i", "color=c=0x3366cc:s=640x360", "-frames:v", "1", new File(template, "photo.JPG").getPath());
        }
        return new File(template, name);
    }

    private static byte[] ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed: " + cmd);
        return out.toByteArray();
    }

    private static long usedBytes(File dir) {
        long n = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) n += f.isDirectory() ? usedBytes(f) : f.length();
        return n;
    }

    private static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }
}
