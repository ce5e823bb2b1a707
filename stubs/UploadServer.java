/*
 * A stand-in for the upload server that the program posts logs and translations to
 * (alromex.tools.PostLog and PostTranslation through FileUpload). It takes the multipart/form-data
 * POST that FileUpload sends, stores each form field and each file in the given folder and
 * answers with a short text naming what it stored. It also takes the request as an HTTP proxy
 * gets it (the full address in the request line), so the program reaches it through its proxy
 * setting while the address in the code stays.
 *
 * Run without a build step: java stubs/UploadServer.java <port> <folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private static Path folder;

    public static void main(String[] args) throws IOException {
        folder = Files.createDirectories(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", UploadServer::handle);
        server.start();
        System.out.println("Upload stand-in on " + server.getAddress() + ", storing in " + folder.toAbsolutePath());
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = BOUNDARY.matcher(type == null ? "" : type);
        // Bytes as ISO-8859-1 chars, one to one, so that file contents come back unchanged.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        StringBuilder reply = new StringBuilder();
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod()) || !b.find()) {
            status = 400;
            reply.append("Expected a multipart/form-data POST, got " + ex.getRequestMethod() + " " + type);
        } else {
            String prefix = System.currentTimeMillis() + "-";
            reply.append("Stored from " + ex.getRequestURI() + " in " + folder.toAbsolutePath() + ":");
            String[] parts = ("\r\n" + body).split(Pattern.quote("\r\n--" + b.group(1)));
            // parts[0] is before the first boundary, the last one is "--" after the closing one.
            for (int i = 1; i < parts.length - 1; i++) {
                int end = parts[i].indexOf("\r\n\r\n");
                String head = new String(parts[i].substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] data = parts[i].substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = NAME.matcher(head);
                Matcher file = FILENAME.matcher(head);
                String field = name.find() ? name.group(1) : "part" + i;
                boolean isFile = file.find();
                Path target = folder.resolve(prefix + Paths.get(isFile ? file.group(1) : field + ".txt").getFileName());
                Files.write(target, data);
                reply.append("\n" + (isFile ? "file " : "field ") + field + " -> " + target.getFileName() + " (" + data.length + " bytes)");
            }
        }
        System.out.println(reply);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
