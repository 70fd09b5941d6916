/*
 * Stub release server for runs here, in place of the app's real update host. It builds its
 * manifest (the form Updater.parseRelease reads) from real files in a folder: new.apk is the
 * release; when base.apk (the installed build) is there too, Debian's bsdiff makes
 * patch.bsdiff from it. Sizes and sha256 are those of the files. It serves /manifest.json and the
 * files themselves, and the rest of a file from a Range's start.
 *
 * Start: java stubs/update/UpdateServer.java [port] [folder] [versionCode] [baseVersionCode]
 * (defaults 8782, target/update-stub, 45, 44; port 0 picks a free one). It prints
 * "update stub on <port>"; point the app at it with
 * -Dixnetro.update=http://127.0.0.1:<port>/manifest.json.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8782;
        Path dir = Path.of(args.length > 1 ? args[1] : "target/update-stub");
        long version = args.length > 2 ? Long.parseLong(args[2]) : 45, base = args.length > 3 ? Long.parseLong(args[3]) : 44;
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        Path apk = dir.resolve("new.apk"), old = dir.resolve("base.apk"), patch = dir.resolve("patch.bsdiff");
        String patches = "";
        if (Files.exists(old)) {
            Process p = new ProcessBuilder("bsdiff", old.toString(), apk.toString(), patch.toString()).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("bsdiff failed");
            patches = ",\"patches\":[{\"from\":" + base + ",\"fromSha256\":\"" + sha256(old) + "\",\"url\":\"" + url + "patch.bsdiff\",\"size\":"
                + Files.size(patch) + ",\"sha256\":\"" + sha256(patch) + "\"}]";
        }
        String manifest = "{\"apps\":{\"com.ixnetro.app\":{\"name\":\"com.ixnetro.app\",\"package\":\"com.ixnetro.app\",\"versionCode\":" + version
            + ",\"versionName\":\"3.0." + version + "\",\"size\":" + Files.size(apk) + ",\"sha256\":\"" + sha256(apk) + "\",\"url\":\"" + url
            + "new.apk\",\"changes\":[\"build " + version + "\"]" + patches + "}}}";
        Files.writeString(dir.resolve("manifest.json"), manifest);
        s.createContext("/", x -> serve(x, dir));
        s.start();
        System.out.println("update stub on " + s.getAddress().getPort());
    }

    static String sha256(Path f) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f)));
    }

    static void serve(HttpExchange x, Path dir) throws IOException {
        String name = x.getRequestURI().getPath().substring(1);
        Path f = dir.resolve(name);
        if (!name.matches("manifest\\.json|new\\.apk|patch\\.bsdiff") || !Files.exists(f)) {
            x.sendResponseHeaders(404, -1); x.close(); return;
        }
        byte[] b = Files.readAllBytes(f);
        x.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json" : "application/octet-stream");
        // A resume ("Range: bytes=N-") gets the rest from N, or 416 when N is at or past the end.
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
        if (range != null && from >= b.length) { x.sendResponseHeaders(416, -1); x.close(); return; }
        if (range != null) x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        x.sendResponseHeaders(range == null ? 200 : 206, b.length - from);
        x.getResponseBody().write(b, from, b.length - from);
        x.close();
    }
}
