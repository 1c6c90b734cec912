// A stand-in for the game server: plain text answers to the menu's requests, and the data packs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Answers are UTF-8 text lines of comma fields; the header x-result_code is 0, or 1 for a refusal.
 * Registrations, uploads and points are kept in memory; events, ranking, groups, matches, the
 * first cards and match texts come from the files in the data folder.
 */
public final class GameServerStub implements HttpHandler {
    private final HttpServer server;
    private final File dataDir;
    // registrations {id, slot, player, record} and uploads {id, player, opponent id, title, result,
    // year, month, day, hour, minute, payload, opponent record}, newest last
    private final List<String[]> entries = new ArrayList<>();
    private final List<String[]> uploads = new ArrayList<>();
    private final Map<String, Integer> points = new HashMap<>();
    private int nextId = 1000;
    // "method path range" of every request, oldest first
    public final List<String> requests = new CopyOnWriteArrayList<>();
    // a lost connection, for tests: while offline every connection is dropped unanswered, and a
    // request for the held path is answered only after release()
    public volatile boolean offline;
    // a server that ignores Range, for tests: every GET of a pack is answered whole, with 200
    public volatile boolean ignoreRange;
    private volatile String heldPath;
    private volatile CountDownLatch released = new CountDownLatch(0);

    private GameServerStub(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        // cards.txt: id,slot,record
        for (String line : lines("cards.txt")) {
            String[] p = line.split(",", 3);
            entries.add(new String[]{p[0], p[1], p[2].split(",")[0], p[2]});
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static GameServerStub start(int port, File dataDir) throws IOException {
        return new GameServerStub(port, dataDir);
    }

    public void stop() {
        release();
        server.stop(0);
    }

    public void hold(String path) {
        released = new CountDownLatch(1);
        heldPath = path;
    }

    public void release() {
        heldPath = null;
        released.countDown();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(System.getProperty("stub.port", "18080")),
                new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath().substring(1);
        requests.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Range"));
        if (path.equals(heldPath)) {
            try {
                released.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (path.matches("pack\\d+\\.zip")) {
            sendPack(ex, new File(dataDir, path));
            return;
        }
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        StringBuilder out = new StringBuilder();
        int refused = 0;
        synchronized (this) {
            String player = q.get("player");
            switch (path) {
                case "cards":
                    cards(q, player, out);
                    break;
                case "entry":
                    refused = entry(q.get("file_id")) == null ? 1 : 0;
                    break;
                case "upload":
                    refused = upload(q, player, out);
                    break;
                case "point":
                    int total = points.getOrDefault(player, 0) + Integer.parseInt(q.get("amount"));
                    points.put(player, total);
                    out.append(total).append('\n');
                    break;
                case "saves":
                    saves(q.get("slot"), player, out);
                    break;
                case "ranking":
                    append(lines("ranking.txt"), out);
                    break;
                case "matches":
                    matches(q.get("slot"), player, out);
                    break;
                case "groups":
                    out.append(read("groups" + q.get("slot") + ".txt"));
                    break;
                case "text":
                    String text = text(q.get("id"));
                    if (text == null) {
                        send(ex, 404, null, new byte[0]);
                        return;
                    }
                    out.append(text);
                    break;
                case "register":
                    refused = register(q, player);
                    break;
                default:
                    send(ex, 404, null, new byte[0]);
                    return;
            }
        }
        send(ex, 200, Integer.toString(refused), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // own: the player's uploads as "opponent id,title,opponent record"; otherwise the cards
    // registered in slot 2 that match the search as "id,card name,record"
    private void cards(Map<String, String> q, String player, StringBuilder out) {
        if ("0".equals(q.get("type"))) {
            for (int i = uploads.size() - 1; i >= 0; i--) {
                String[] u = uploads.get(i);
                if (u[1].equals(player)) {
                    out.append(u[2]).append(',').append(u[3]).append(',').append(u[11]).append('\n');
                }
            }
            return;
        }
        for (String[] e : entries) {
            String[] f = e[3].split(",");
            boolean found = e[1].equals("2");
            if (q.containsKey("user_id")) {
                found &= f[0].equals(q.get("user_id"));
            }
            if (q.containsKey("name")) {
                found &= f[2].contains(q.get("name"));
            }
            if (q.containsKey("lvl")) {
                found &= q.get("lvl").matches("\\d{1,9}") && Integer.parseInt(f[111]) >= Integer.parseInt(q.get("lvl"));
            }
            if (found) {
                out.append(e[0]).append(',').append(f[2]).append(',').append(e[3]).append('\n');
            }
        }
    }

    // refused when the opponent's card is gone or the free battle event is not this one
    private int upload(Map<String, String> q, String player, StringBuilder out) {
        String[] opponent = entry(q.get("file_id"));
        String[] event = event("2");
        if (opponent == null || event == null || !event[3].equals(q.get("card_id"))) {
            return 1;
        }
        String id = Integer.toString(nextId++);
        uploads.add(new String[]{id, player, opponent[0], q.get("title"), q.get("result"), q.get("year"),
                q.get("month"), q.get("day"), q.get("hour"), q.get("minute"), q.get("payload"), opponent[3]});
        out.append(id).append('\n');
        return 0;
    }

    // the date, then the slot's event with the player's registered record (empty when none)
    private void saves(String slot, String player, StringBuilder out) {
        LocalDate today = LocalDate.now();
        out.append(today.getYear()).append('-').append(today.getMonthValue()).append('-').append(today.getDayOfMonth()).append('\n');
        String[] event = event(slot);
        if (event != null) {
            String record = "";
            for (String[] e : entries) {
                if (e[1].equals(slot) && e[2].equals(player)) {
                    record = e[3];
                }
            }
            out.append(String.join(",", List.of(event).subList(1, event.length))).append(',').append(record).append('\n');
        }
    }

    // the slot's matches from its file; slot 2 also lists the player's uploads, newest first
    private void matches(String slot, String player, StringBuilder out) {
        append(lines("matches" + slot + ".txt"), out);
        if ("2".equals(slot)) {
            for (int i = uploads.size() - 1; i >= 0; i--) {
                String[] u = uploads.get(i);
                if (u[1].equals(player)) {
                    String[] text = u[10].split("\n");
                    out.append(u[3]).append(',').append(u[5]).append(',').append(u[6]).append(',').append(u[7])
                            .append(',').append(u[8]).append(',').append(u[9]).append(',').append(u[4]).append(",0,1,")
                            .append(text[3].split(",")[2]).append(',').append(text[4].split(",")[2]).append(',')
                            .append(u[0]).append('\n');
                }
            }
        }
    }

    private String text(String id) {
        for (String[] u : uploads) {
            if (u[0].equals(id)) {
                return u[10];
            }
        }
        return new File(dataDir, "text" + id + ".txt").exists() ? read("text" + id + ".txt") : null;
    }

    // refused when card_id is not the slot's event; a new registration replaces the player's last
    private int register(Map<String, String> q, String player) {
        String slot = q.get("slot");
        String[] event = event(slot);
        if (event == null || !event[3].equals(q.get("card_id"))) {
            return 1;
        }
        entries.removeIf(e -> e[1].equals(slot) && e[2].equals(player));
        entries.add(new String[]{Integer.toString(nextId++), slot, player, q.get("record").replace("\"", "")});
        return 0;
    }

    private String[] entry(String id) {
        for (String[] e : entries) {
            if (e[0].equals(id)) {
                return e;
            }
        }
        return null;
    }

    // events.txt: slot,name,caption,cardId,month,day,hour,minute,levelRule,limitRule
    private String[] event(String slot) {
        for (String line : lines("events.txt")) {
            if (line.startsWith(slot + ",")) {
                return line.split(",");
            }
        }
        return null;
    }

    // HEAD gives the size; a Range "bytes=a-b" gives bytes a..b (b capped at the last byte) with 206
    private void sendPack(HttpExchange ex, File file) throws IOException {
        if (!file.exists()) {
            send(ex, 404, null, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(data.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || ignoreRange) {
            send(ex, 200, null, data);
            return;
        }
        String[] r = range.substring(range.indexOf('=') + 1).split("-", -1);
        int from = Integer.parseInt(r[0]);
        int to = r[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(r[1]), data.length - 1);
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, null, Arrays.copyOfRange(data, from, to + 1));
    }

    private static void send(HttpExchange ex, int status, String resultCode, byte[] body) throws IOException {
        if (resultCode != null) {
            ex.getResponseHeaders().set("x-result_code", resultCode);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private List<String> lines(String name) {
        List<String> list = new ArrayList<>();
        for (String line : read(name).split("\n")) {
            if (!line.isEmpty()) {
                list.add(line);
            }
        }
        return list;
    }

    private static void append(List<String> lines, StringBuilder out) {
        for (String line : lines) {
            out.append(line).append('\n');
        }
    }

    private String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
