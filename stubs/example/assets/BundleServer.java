// Stand-in for the game's asset-bundle server (assets.example/RemoteAssets/getAssetBundle.php), written from
// what Game.loadAssetBundles, AssetsBundleManager.downloadAndUnzipBundle and DownloadPart send and read. At
// start it zips each sub-folder <bundleName>/ of a folder (its files as the game finds them once unzipped).
// A POST with bundleName "a.zip|b.zip" and initialize=true is answered with the zips' MD5 hashes, comma-
// separated in that order ("" for one it doesn't hold); a POST with one bundleName with the JSON
// {"url", "checksum", "filesize"} of that zip (404 when it doesn't hold it); a GET of that url with the zip's
// bytes, of the "Range: bytes=first-last" asked.
package example.assets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BundleServer implements HttpHandler {
    public static final String PATH = "/RemoteAssets/", ZIPS = PATH + "bundles/";

    private final Map<String, byte[]> zips = new HashMap<>();
    private final Map<String, String> hashes = new HashMap<>();

    public BundleServer(File folder) throws IOException, NoSuchAlgorithmException {
        File[] bundles = folder.listFiles(File::isDirectory);
        for (File bundle : bundles == null ? new File[0] : bundles) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(bundle.toPath())) {
                for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    ZipEntry entry = new ZipEntry(bundle.toPath().relativize(file).toString().replace(File.separatorChar, '/'));
                    entry.setTime(file.toFile().lastModified()); // the same files give the same zip and hash
                    zip.putNextEntry(entry);
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            }
            String name = bundle.getName() + ".zip";
            zips.put(name, bytes.toByteArray());
            String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray())).toString(16);
            hashes.put(name, "0".repeat(32 - hash.length()) + hash);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(ZIPS)) {
            byte[] zip = zips.get(path.substring(ZIPS.length()));
            if (zip == null) {
                answer(exchange, 404, new byte[0]);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null) {
                answer(exchange, 200, zip);
                return;
            }
            String[] bounds = range.replaceFirst("(?i)bytes=", "").split("-");
            int first = Integer.parseInt(bounds[0].trim());
            int last = Math.min(zip.length - 1, bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : zip.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + zip.length);
            answer(exchange, 206, java.util.Arrays.copyOfRange(zip, first, last + 1));
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String names = params.get("bundleName");
        if (names == null || names.isEmpty()) {
            answer(exchange, 200, "Bundle Name not defined".getBytes(StandardCharsets.UTF_8));
        } else if ("true".equals(params.get("initialize"))) {
            List<String> answer = new ArrayList<>();
            for (String name : names.split("\\|")) answer.add(hashes.getOrDefault(name, ""));
            answer(exchange, 200, String.join(",", answer).getBytes(StandardCharsets.UTF_8));
        } else if (!zips.containsKey(names)) {
            answer(exchange, 404, new byte[0]);
        } else {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + ZIPS + names;
            answer(exchange, 200, ("{\"url\": \"" + url + "\", \"checksum\": \"" + hashes.get(names) + "\", \"filesize\": "
                    + zips.get(names).length + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
