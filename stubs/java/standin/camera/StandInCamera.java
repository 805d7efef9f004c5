/*
 * Stand-in for the camera device (a Wi-Fi action camera), used by the start command and the tests.
 * It is not the maker's firmware: it answers the requests the app sends, from its own state.
 * - HTTP on httpPort: /cgi-bin/hi3510/<name>.cgi?-key=value&... answers `var key="value";` lines.
 *   getX.cgi gives every state entry "x.<key>", setX.cgi?-k=v stores "x.k"; the few calls that
 *   act (modes, menus, commands, files, format, reset) are handled below. Any other path serves
 *   the file of that path under the folder (exact Content-Length).
 * - TCP on socketPort: 72-byte frames {int32 LE cmd, int32 LE length, 64-byte path}. cmd 0 sends
 *   a 72-byte header {cmd, file length, file name} and the file under the folder. cmd 2 (200 bytes,
 *   MD5 hex at 72) receives firmware: it answers the file name, reads writeUTF(name) and the bytes,
 *   keeps them in `firmware` and checks their MD5 ("firmware.md5ok").
 * - RTSP on port 554: OPTIONS for the live stream (/livestream/11 or /12) answers 200 while the
 *   camera is awake; the preview player asks it before it plays.
 * - sleep.cgi puts the camera to sleep: it then answers no CGI until a wake-on-LAN magic packet
 *   (6 x 0xFF, then a MAC 16 times) reaches UDP port 9.
 */
package standin.camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInCamera {
    /** Settings and facts of the camera, "<request group>.<key>"; tests may read and change it. */
    public final Map<String, String> state = new ConcurrentHashMap<String, String>();
    /** Every request received: "name.cgi?query" or "/file/path" or "socket:<cmd>:<path>". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The last firmware received over the socket. */
    public volatile byte[] firmware;
    public File folder;

    private static final String[] DEFAULTS = {
            "deviceattr.name=ActionCam", "deviceattr.serialnum=10001", "deviceattr.type=117",
            "deviceattr.networkstatus=1", "deviceattr.softversion=1.0.0.20240101",
            "deviceattr.hardversion=NewAPP", "deviceattr.startdate=20240101", "deviceattr.runtimes=0",
            "deviceattr.model=0", "deviceattr.timeout=0",
            "sdstate.sdstate=0", "sdstate.total=30528", "sdstate.used=1024",
            "batteryinfo.capacity=80", "batteryinfo.ac=0", "batteryinfo.charging=0",
            "devcapabilities.capabilities=workmode,standby", "workstate.workstate=3", "allinfo.event=0",
            "workmode.workmode=20", "curworkmode.workmode=Normal Video",
            "allworkmode.photo=Normal Photo,Timing Photo,Timelapse Photo,Burst Photo",
            "allworkmode.video=Normal Video,Timelapse Video,Slow Motion,Car Looping,Quick Stories,Time Stretch",
            "videoinfo.resolution=1080P", "videoinfo.fps=30", "burstinfo.time=1", "burstinfo.count=3",
            "timelapseinfo.time=5", "timerinfo.time=3", "recordtimelapseinfo.value=1",
            "bootaction.value=Video", "videomode.value=NTSC", "viewfield.value=170",
            "autoshutdown.value=0", "screenautosleep.value=60", "screenbrightness.value=50",
            "poweronuimode.value=0", "bitrate.value=8000", "wifichannel.value=6",
            "looprecord.enable=0", "flip.enable=0", "audioencode.enable=1", "spotmeter.enable=0",
            "timeosd.enable=0", "ledstate.enable=1", "buzzerstate.enable=1",
            "wifi.wifissid=ActionCam_4K", "wifi.wifikey=12345678", "wifimode.mode=ap",
            "systime.time=20240101000000", "power.state=on",
    };

    /** Menus: work mode | item | choices | current value [| capture: the mode's capture item]. */
    private static final String[] MENUS = {
            "Normal Video|Resolution|4K30,2.7K30,1080P60,1080P30,720P120|1080P30",
            "Normal Video|ImageStabilize|ON,OFF|OFF",
            "Timelapse Video|Resolution|4K30,1080P30|1080P30",
            "Timelapse Video|TimeLapse|1S,2S,5S,10S,30S|1S|capture",
            "Slow Motion|Resolution|1080P120,720P240|1080P120",
            "Car Looping|Resolution|1080P30,720P60|1080P30", "Car Looping|Loop Time|1MIN,3MIN,5MIN|3MIN",
            "Quick Stories|Resolution|1080P30|1080P30", "Time Stretch|Resolution|1080P30|1080P30",
            "Normal Photo|Resolution|16M,12M,8M|16M",
            "Timing Photo|Resolution|16M,12M,8M|16M", "Timing Photo|Self-Timer|3S,5S,10S|3S|capture",
            "Timelapse Photo|Resolution|16M,12M|16M", "Timelapse Photo|TimeLapse|1S,2S,5S,10S|2S|capture",
            "Burst Photo|Resolution|16M,12M|16M", "Burst Photo|Burst Number|3P,5P,10P|3P|capture",
            "System|Wi-Fi||", "System|Beep|ON,OFF|ON", "System|Auto Dormant|OFF,1MIN,3MIN,5MIN|3MIN",
            "System|Time Set||", "System|Factory Reset||", "System|SD Format||", "System|Information||",
            // old firmware: work mode number | parameter number
            "20|0|1080P30,720P60|1080P30", "21|0|1080P30,720P60|1080P30", "21|7|5MIN_5,10MIN_5,25MIN_5|5MIN_5",
            "22|0|1080P30|1080P30", "22|1|1,2,5,10|1", "24|0|720P120|720P120", "0|0|16M,12M,8M|16M",
            "1|0|16M,12M|16M", "1|1|3,5,10|3", "10|0|16M,12M|16M", "10|1|3,5,10|3",
            "11|0|16M,12M|16M", "11|2|1,2,5,10|2",
    };

    private ServerSocket http;
    private ServerSocket socket;
    /** The live stream's RTSP port: it answers OPTIONS for /livestream/11 and /12 while awake. */
    public static final int RTSP_PORT = 554;
    private ServerSocket rtsp;
    private DatagramSocket wake;
    private ExecutorService pool;
    private volatile long workStart;

    public StandInCamera() {
        reset();
    }

    public void start(int httpPort, int socketPort, File folder) throws IOException {
        start("127.0.0.1", httpPort, socketPort, folder);
    }

    public void start(String host, int httpPort, int socketPort, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in camera");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress address = InetAddress.getByName(host);
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(address, httpPort));
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, socketPort));
        accept(http, true);
        accept(socket, false);
        rtsp = new ServerSocket();
        rtsp.setReuseAddress(true);
        rtsp.bind(new InetSocketAddress(address, RTSP_PORT));
        accept(rtsp, false);
        wake = new DatagramSocket(new InetSocketAddress(address, 9));
        pool.execute(this::awaitWake);
    }

    /** Wakes the camera on a magic packet. */
    private void awaitWake() {
        byte[] b = new byte[102];
        while (!wake.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(b, b.length);
                wake.receive(packet);
                boolean magic = packet.getLength() == 102;
                for (int i = 0; i < 102 && magic; i++) {
                    // Only checks that the bytes after the six 0xFF repeat their first six, so any
                    // MAC is accepted, and only a datagram of exactly 102 bytes counts. The
                    // standard magic packet wakes only the card whose own MAC it repeats, and may
                    // sit anywhere in a longer payload.
                    magic = b[i] == (i < 6 ? (byte) 0xff : b[6 + i % 6]);
                }
                if (magic) {
                    state.put("power.state", "on");
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    public void stop() {
        try {
            http.close();
            socket.close();
            rtsp.close();
            wake.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pool.shutdownNow();
    }

    /** Back to the first state: default settings, idle, no firmware, no files, no requests. */
    public void reset() {
        restoreSettings(true);
        firmware = null;
        requests.clear();
        if (folder != null) {
            for (String path : media()) {
                deleteWithSiblings(new File(folder, path));
            }
        }
    }

    private void restoreSettings(boolean all) {
        for (String key : new ArrayList<String>(state.keySet())) {
            if (all || !(key.startsWith("deviceattr.") || key.startsWith("sdstate.") || key.startsWith("batteryinfo."))) {
                state.remove(key);
            }
        }
        for (String entry : DEFAULTS) {
            String key = entry.substring(0, entry.indexOf('='));
            if (!state.containsKey(key)) {
                state.put(key, entry.substring(entry.indexOf('=') + 1));
            }
        }
        for (String row : MENUS) {
            String[] f = row.split("\\|", -1);
            String menu = state.get("menu." + f[0]);
            state.put("menu." + f[0], menu == null ? f[1] : menu + "," + f[1]);
            state.put("item." + f[0] + "." + f[1], f[2]);
            state.put("value." + f[0] + "." + f[1], f[3]);
            if (f.length > 4) {
                state.put("capture." + f[0], f[1]);
            }
        }
    }

    private void accept(final ServerSocket server, final boolean isHttp) {
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket client = server.accept();
                    pool.execute(() -> {
                        try {
                            if (isHttp) {
                                serveHttp(client);
                            } else if (server == rtsp) {
                                serveRtsp(client);
                            } else {
                                serveFrame(client);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                client.close();
                            } catch (IOException ignored) {
                            }
                        }
                    });
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    // ---- HTTP ----

    private void serveHttp(Socket client) throws IOException {
        client.setSoTimeout(10000);
        InputStream in = new BufferedInputStream(client.getInputStream());
        String line = readLine(in);
        if (line == null || line.split(" ").length < 2) {
            return;
        }
        String header;
        do {
            header = readLine(in);
        } while (header != null && !header.isEmpty());
        String target = line.split(" ")[1];
        OutputStream out = client.getOutputStream();
        String prefix = "/cgi-bin/hi3510/";
        if (target.startsWith(prefix)) {
            int mark = target.indexOf('?');
            String name = target.substring(prefix.length(), mark < 0 ? target.length() : mark);
            String query = mark < 0 ? "" : target.substring(mark + 1);
            requests.add(name + (mark < 0 ? "" : "?" + decode(query)));
            String body;
            int code = 200;
            try {
                body = name.endsWith(".cgi") ? cgi(name.substring(0, name.length() - 4), params(query)) : null;
            } catch (IllegalArgumentException e) {
                body = e.getMessage();
                code = 400;
            }
            if (body == null) {
                code = 404;
                body = "";
            }
            byte[] bytes = body.getBytes("UTF-8");
            respond(out, code, "text/plain", bytes.length);
            out.write(bytes);
        } else {
            String path = decode(target.split("\\?")[0]);
            requests.add(path);
            File file = resolve(path);
            if (file == null || !file.isFile()) {
                respond(out, 404, "text/plain", 0);
            } else {
                String ext = ext(file.getName());
                respond(out, 200, ext.equals("JPG") || ext.equals("THM") ? "image/jpeg"
                        : ext.equals("MP4") || ext.equals("LRV") ? "video/mp4" : "application/octet-stream", file.length());
                copy(file, out);
            }
        }
        out.flush();
    }

    private static void respond(OutputStream out, int code, String type, long length) throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    /** "-a=1&-b&&-c=x%20y" gives a=1, b="", c="x y". */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            map.put(decode(key.startsWith("-") ? key.substring(1) : key), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String var(String key, Object value) {
        return "var " + key + "=\"" + value + "\";\r\n";
    }

    private String get(String key) {
        String value = state.get(key);
        return value == null ? "" : value;
    }

    private static String require(Map<String, String> q, String key) {
        if (!q.containsKey(key)) {
            throw new IllegalArgumentException("missing -" + key);
        }
        return q.get(key);
    }

    /** The reply body of one request, or null for an unknown request. */
    private String cgi(String name, Map<String, String> q) {
        if (get("power.state").equals("sleep")) {
            return null;
        }
        int workState = Integer.parseInt(get("workstate.workstate"));
        StringBuilder reply = new StringBuilder();
        switch (name) {
            case "getcurworkmode":
                String mode = get("curworkmode.workmode");
                return var("workmode", mode) + var("value", get("capture." + mode));
            case "setcurworkmode":
                mode = require(q, "workmode");
                if (!("," + get("allworkmode.photo") + "," + get("allworkmode.video") + ",").contains("," + mode + ",")
                        || workState != 3) {
                    throw new IllegalArgumentException("cannot change to " + mode);
                }
                state.put("curworkmode.workmode", mode);
                return "";
            case "getprimarymenuitem":
                mode = require(q, "workmode");
                String items = get("menu." + mode);
                List<String> values = new ArrayList<String>();
                for (String item : items.isEmpty() ? new String[0] : items.split(",")) {
                    values.add(get("value." + mode + "." + item));
                }
                return var("item", items) + var("cur", String.join(",", values));
            case "getsecondmenuitem":
                String key = require(q, "workmode") + "." + require(q, "name");
                return var("item", get("item." + key)) + var("value", get("value." + key));
            case "setcurparameter":
                key = require(q, "workmode") + "." + require(q, "name");
                String value = require(q, "value");
                String choices = get("item." + key);
                if (!choices.isEmpty() && !("," + choices + ",").contains("," + value + ",")) {
                    throw new IllegalArgumentException(value + " is not one of " + choices);
                }
                state.put("value." + key, value);
                return "";
            case "getallinfo":
            case "getcurallinfo":
                boolean named = name.equals("getcurallinfo");
                reply.append(var("mode", named ? get("curworkmode.workmode") : get("workmode.workmode")));
                // old firmware's codes: 1 recording, 2 timelapse photo, 3 timer, 4 idle, 0 loop, 8 timelapse video
                reply.append(var("state", named ? (workState == 3 ? 21 : 20) : new int[]{1, 2, 3, 4, 0, 8}[workState]));
                reply.append(var("event", get("allinfo.event")));
                reply.append(var("pasttime", workState == 3 ? 0 : (System.currentTimeMillis() - workStart) / 1000));
                // an event is reported once
                state.put("allinfo.event", "0");
                return reply.toString();
            case "command":
                return command(Integer.parseInt(require(q, "cmd")), workState);
            case "record":
                if (!require(q, "cmd").equals(get("curworkmode.workmode"))) {
                    throw new IllegalArgumentException("not in mode " + q.get("cmd"));
                }
                return "";
            case "reset":
                restoreSettings(false);
                return "";
            case "sleep":
                state.put("power.state", "sleep");
                return "";
            case "sdcommand":
                require(q, "format");
                boolean card = Integer.parseInt(get("sdstate.sdstate")) < 2;
                if (card) {
                    deleteAll();
                    state.put("sdstate.sdstate", "0");
                    state.put("sdstate.used", "0");
                }
                return var("sdstatus", card ? 1 : 0);
            case "deleteallfiles":
                deleteAll();
                return "";
            case "getfilecount":
                return var("count", media().size());
            case "getfilelist":
                List<String> files = media();
                int start = Math.max(1, Integer.parseInt(require(q, "start")));
                int end = Math.min(files.size(), Integer.parseInt(require(q, "end")));
                reply.append(var("count", Math.max(0, end - start + 1)));
                for (int i = start; i <= end; i++) {
                    reply.append(var("path_" + i, files.get(i - 1)));
                    reply.append(var("size_" + i, new File(folder, files.get(i - 1)).length()));
                }
                return reply.toString();
            case "getfileinfo":
            case "deletefile":
                File file = resolve(require(q, "name"));
                if (file == null || !file.isFile()) {
                    return null;
                }
                if (name.equals("deletefile")) {
                    deleteWithSiblings(file);
                    return "";
                }
                long seconds = duration(file);
                return var("name", file.getName()) + var("size", file.length())
                        + var("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified())))
                        + (seconds < 0 ? "" : var("duration", seconds));
            case "upgrade":
                // waits for an upload in progress: receiveFirmware holds the lock
                synchronized (this) {
                    if (!"1".equals(state.get("firmware.md5ok"))) {
                        throw new IllegalArgumentException("no valid firmware received");
                    }
                }
                return "";
            default:
                return generic(name, q);
        }
    }

    /** getX answers the entries "x.*"; setX stores its parameters as "x.<key>". */
    private String generic(String name, Map<String, String> q) {
        boolean isGet = name.startsWith("get");
        if (!isGet && !name.startsWith("set")) {
            return null;
        }
        String group = name.substring(3) + ".";
        StringBuilder reply = new StringBuilder();
        for (Map.Entry<String, String> entry : state.entrySet()) {
            if (entry.getKey().startsWith(group)) {
                reply.append(var(entry.getKey().substring(group.length()), entry.getValue()));
            }
        }
        if (reply.length() == 0) {
            return null;
        }
        if (isGet) {
            return reply.toString();
        }
        for (Map.Entry<String, String> entry : q.entrySet()) {
            state.put(group + entry.getKey(), entry.getValue());
        }
        return "";
    }

    /**
     * Shutter/record command 0-19: even numbers start (4 timelapse photo, 6 timer, 12 loop, 14
     * timelapse video), odd numbers stop, 2 and 3 take a photo or a burst. Without a usable SD card
     * it fails with the camera's error code.
     */
    private String command(int cmd, int workState) {
        if (cmd < 0 || cmd > 19 || cmd == 8 || cmd == 9) {
            throw new IllegalArgumentException("unknown command " + cmd);
        }
        boolean stop = cmd % 2 == 1 && cmd != 3;
        int sd = Integer.parseInt(get("sdstate.sdstate"));
        if (!stop && sd != 0) {
            // 0xA3018000 no SD card, 0xA3018001 SD card full
            return var("result", -1) + var("errorcode", sd == 1 ? 0xA3018001 : 0xA3018000);
        }
        if (stop) {
            state.put("workstate.workstate", "3");
        } else if (cmd != 2 && cmd != 3) {
            workStart = System.currentTimeMillis();
            state.put("workstate.workstate", String.valueOf(cmd == 4 ? 1 : cmd == 6 ? 2 : cmd == 12 ? 4 : cmd == 14 ? 5 : 0));
        }
        return var("result", 0);
    }

    // ---- files ----

    /** The file at a path under the folder, or null for a path that leaves it. */
    private File resolve(String path) {
        try {
            File file = new File(folder, path).getCanonicalFile();
            return file.getPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String ext(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toUpperCase();
    }

    private static File sibling(File file, String ext) {
        String name = file.getName();
        return new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.') + 1) + ext);
    }

    /** The media on the card, sorted: photos (JPG, DNG), and each clip once (its LRV, else its MP4). */
    private List<String> media() {
        List<String> list = new ArrayList<String>();
        if (folder != null) {
            walk(folder, "", list);
        }
        Collections.sort(list);
        return list;
    }

    private void walk(File dir, String prefix, List<String> list) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String ext = ext(file.getName());
            if (file.isDirectory()) {
                walk(file, prefix + file.getName() + "/", list);
            } else if (ext.equals("JPG") || ext.equals("DNG") || ext.equals("LRV")
                    || ext.equals("MP4") && !sibling(file, "LRV").exists()) {
                list.add(prefix + file.getName());
            }
        }
    }

    private void deleteWithSiblings(File file) {
        file.delete();
        for (String ext : new String[]{"MP4", "LRV", "THM"}) {
            sibling(file, ext).delete();
        }
    }

    private void deleteAll() {
        for (String path : media()) {
            deleteWithSiblings(new File(folder, path));
        }
    }

    /** A video's length in seconds from its movie header box (mvhd), or -1. */
    private static long duration(File file) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            int at = new String(bytes, "ISO-8859-1").indexOf("mvhd");
            if (at < 0 || at + 36 > bytes.length) {
                return -1;
            }
            // after the type: version (1), flags (3), creation and modification times, time scale, duration
            java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(bytes);
            boolean v1 = bytes[at + 4] == 1;
            long scale = box.getInt(at + (v1 ? 24 : 16)) & 0xffffffffL;
            long units = v1 ? box.getLong(at + 28) : box.getInt(at + 20) & 0xffffffffL;
            return scale == 0 ? -1 : units / scale;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void copy(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    // ---- RTSP ----

    private void serveRtsp(Socket client) throws IOException {
        client.setSoTimeout(10000);
        InputStream in = new BufferedInputStream(client.getInputStream());
        String line = readLine(in);
        String cseq = "0";
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("cseq:")) {
                cseq = header.substring(5).trim();
            }
        }
        String[] parts = line == null ? new String[0] : line.split(" ");
        if (parts.length < 3) {
            return;
        }
        String path = parts[1].replaceFirst("^rtsp://[^/]*", "");
        requests.add("rtsp:" + parts[0] + " " + path);
        // Only OPTIONS on the two stream paths gets 200, and the reply offers only OPTIONS.
        // DESCRIBE, SETUP and PLAY get 404 and no media is ever sent, unlike an RTSP server that
        // streams the live view.
        boolean ok = parts[0].equals("OPTIONS") && (path.equals("/livestream/11") || path.equals("/livestream/12"))
                && get("power.state").equals("on");
        client.getOutputStream().write(((ok ? "RTSP/1.0 200 OK" : "RTSP/1.0 404 Not Found") + "\r\nCSeq: " + cseq
                + (ok ? "\r\nPublic: OPTIONS" : "") + "\r\n\r\n").getBytes("UTF-8"));
        client.getOutputStream().flush();
    }

    // ---- TCP frames ----

    private void serveFrame(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        byte[] head = new byte[72];
        in.readFully(head);
        int cmd = le(head, 0);
        String data = text(head, 8, 64);
        requests.add("socket:" + cmd + ":" + data);
        if (cmd == 2) {
            byte[] md5 = new byte[128];
            in.readFully(md5);
            receiveFirmware(in, out, data, le(head, 4), text(md5, 0, 128));
        } else if (cmd == 0) {
            File file = resolve(data);
            boolean found = file != null && file.isFile();
            byte[] reply = new byte[72];
            putLe(reply, 0, 0);
            putLe(reply, 4, found ? (int) file.length() : 0);
            byte[] name = (found ? file.getName() : "").getBytes("UTF-8");
            System.arraycopy(name, 0, reply, 8, Math.min(64, name.length));
            out.write(reply);
            if (found) {
                copy(file, out);
            }
            out.flush();
        }
    }

    private synchronized void receiveFirmware(DataInputStream in, OutputStream out, String name, int size, String md5) throws Exception {
        state.put("firmware.md5ok", "0");
        out.write(name.getBytes("UTF-8"));
        out.flush();
        String sentName = in.readUTF();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while (bytes.size() < size && (n = in.read(buffer, 0, Math.min(buffer.length, size - bytes.size()))) > 0) {
            bytes.write(buffer, 0, n);
        }
        firmware = bytes.toByteArray();
        String digest = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(firmware)));
        state.put("firmware.name", sentName);
        state.put("firmware.size", String.valueOf(firmware.length));
        state.put("firmware.md5ok", firmware.length == size && digest.equals(md5) ? "1" : "0");
    }

    private static int le(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
    }

    private static void putLe(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /** Zero-padded text in a frame. */
    private static String text(byte[] b, int offset, int length) throws IOException {
        int end = offset;
        while (end < offset + length && b[end] != 0) {
            end++;
        }
        return new String(b, offset, end - offset, "UTF-8").trim();
    }

    /** java standin.camera.StandInCamera folder [host [httpPort [socketPort]]] */
    public static void main(String[] args) throws Exception {
        StandInCamera camera = new StandInCamera();
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int socketPort = args.length > 3 ? Integer.parseInt(args[3]) : 8080;
        camera.start(host, httpPort, socketPort, new File(args[0]));
        System.out.println("stand-in camera on " + host + ":" + httpPort + " and :" + socketPort + ", files in " + args[0]);
        Thread.currentThread().join();
    }
}
