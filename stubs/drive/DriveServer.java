/*
 * Stub Drive server: a small working replacement, for runs here, of the Drive v3 REST calls that
 * the app's Drive client (Drive.kt) makes for its one file in the appDataFolder space: list files
 * by name, download a file's content (alt=media), create one (multipart upload) and update its
 * content (media upload, PATCH sent as X-HTTP-Method-Override). Files are stored for real in a
 * folder; every call must carry "Authorization: Bearer <token>".
 *
 * Start: java stubs/drive/DriveServer.java [port] [token] [folder]
 * (defaults 8781, stub-token, target/drive-stub; port 0 picks a free one). It prints
 * "drive stub on <port>" once it listens; point the app at it with -Dixnetro.drive=http://127.0.0.1:<port>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveServer {
    static Path dir;
    static String token;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8781;
        token = args.length > 1 ? args[1] : "stub-token";
        dir = Path.of(args.length > 2 ? args[2] : "target/drive-stub");
        Files.createDirectories(dir);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", DriveServer::handle);
        s.start();
        System.out.println("drive stub on " + s.getAddress().getPort());
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            if (!("Bearer " + token).equals(x.getRequestHeaders().getFirst("Authorization"))) { send(x, 401, "{\"error\":\"unauthorized\"}"); return; }
            String path = x.getRequestURI().getPath();
            String query = x.getRequestURI().getRawQuery() == null ? "" : URLDecoder.decode(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String method = x.getRequestHeaders().getFirst("X-HTTP-Method-Override") != null ? x.getRequestHeaders().getFirst("X-HTTP-Method-Override") : x.getRequestMethod();
            byte[] body = x.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.equals("/drive/v3/files")) send(x, 200, list(query));
            else if (method.equals("GET") && path.startsWith("/drive/v3/files/")) {
                Path f = dir.resolve(id(path));
                if (Files.exists(f)) send(x, 200, Files.readString(f)); else send(x, 404, "{\"error\":\"notFound\"}");
            } else if (method.equals("POST") && path.equals("/upload/drive/v3/files")) send(x, 200, create(x, new String(body, StandardCharsets.UTF_8)));
            else if (method.equals("PATCH") && path.startsWith("/upload/drive/v3/files/")) {
                Path f = dir.resolve(id(path));
                if (!Files.exists(f)) { send(x, 404, "{\"error\":\"notFound\"}"); return; }
                Files.write(f, body);
                send(x, 200, "{\"id\":\"" + id(path) + "\",\"name\":\"" + Files.readString(dir.resolve(id(path) + ".name")) + "\"}");
            } else send(x, 404, "{\"error\":\"notFound\"}");
        } catch (RuntimeException e) {
            send(x, 400, "{\"error\":\"badRequest\"}");
        }
    }

    static String id(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (!id.matches("[A-Za-z0-9-]+")) throw new IllegalArgumentException(id);
        return id;
    }

    // files?spaces=appDataFolder&q=name = '...': the stored files of that name.
    static String list(String query) throws IOException {
        Matcher m = Pattern.compile("name = '([^']*)'").matcher(query);
        String want = m.find() ? m.group(1) : null;
        StringBuilder out = new StringBuilder();
        try (var names = Files.list(dir)) {
            for (Path p : (Iterable<Path>) names.filter(p -> p.toString().endsWith(".name")).sorted()::iterator) {
                String name = Files.readString(p), id = p.getFileName().toString().replace(".name", "");
                if (want != null && !want.equals(name)) continue;
                out.append(out.length() > 0 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"").append(name).append("\"}");
            }
        }
        return "{\"files\":[" + out + "]}";
    }

    // multipart/related: the first part is the metadata (name), the second the content.
    static String create(HttpExchange x, String body) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String[] parts = body.split(Pattern.quote(boundary));
        Matcher name = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"").matcher(parts[1]);
        if (!name.find()) throw new IllegalArgumentException("no name");
        String content = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4);
        content = content.substring(0, content.length() - 2);
        String id = UUID.randomUUID().toString();
        Files.writeString(dir.resolve(id + ".name"), name.group(1));
        Files.writeString(dir.resolve(id), content);
        return "{\"id\":\"" + id + "\",\"name\":\"" + name.group(1) + "\"}";
    }

    static void send(HttpExchange x, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
