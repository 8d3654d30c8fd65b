// Stand-in for the app's settings server: java stubs/SettingsServer.java FOLDER (stubs/server when none is given).
// Listens on localhost:8080. GET /settings answers FOLDER/settings.json encrypted as AESCrypt does (key: SHA-256 of
// the password; AES/CBC/PKCS5Padding with a zero IV; Base64); any other path answers that file of FOLDER; 404 when none.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SettingsServer {
    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args.length > 0 ? args[0] : "stubs/server");
        byte[] key = MessageDigest.getInstance("SHA-256").digest("YOUR_AES_PASSWORD".getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            boolean settings = exchange.getRequestURI().getPath().equals("/settings");
            Path file = folder.resolve(settings ? "settings.json" : exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (body != null && settings) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
                    body = Base64.getEncoder().encode(cipher.doFinal(body));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + folder + " on http://localhost:8080/");
    }
}
