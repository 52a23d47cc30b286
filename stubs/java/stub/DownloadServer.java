/*
 * STAND-IN for the dictionary data download server (Utils.DOWNLOAD_BASE), which cannot be had.
 * A small HTTP server on 127.0.0.1 that takes DataInstaller's POST "data=<LexDic.getRequest(...)>"
 * ("<action>;<pack id>;<key>;<version>;..."), answers a pack that it holds (a folder named after
 * the pack id under its data folder, stubs/data) as a zip, and refuses any other with 404.
 * Run alone: java -cp target/classes stub.DownloadServer [port] [data folder]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DownloadServer {
    private final HttpServer server;
    private final File data;
    /** The pack ids asked for, in order. */
    public final List<String> requested = new ArrayList<>();

    public DownloadServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL to give the app's download-URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dct/action.aspx";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] request = body.substring(body.indexOf('=') + 1).split(";");
        String pack = request.length > 1 ? request[1] : "";
        synchronized (requested) {
            requested.add(pack);
        }
        File dir = new File(data, pack);
        if (!"0".equals(request[0]) || pack.isEmpty() || !dir.isDirectory()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] zip = zip(dir.toPath());
        ex.sendResponseHeaders(200, zip.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(zip);
        }
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        DownloadServer s = new DownloadServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("download server stand-in: " + s.url());
    }
}
