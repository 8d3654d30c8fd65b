// Stand-in for the app's settings server: java stubs/SettingsServer.java FOLDER
// Listens on localhost:8080. GET /settings answers FOLDER/settings.json encrypted as AESCrypt does
// (SHA-256 key of the password, AES/CBC/PKCS5Padding, zero IV, Base64); any other path answers that file of FOLDER.
import com.sun.net.httpserver.HttpExchange;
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
    static final String PASSWORD = "YOUR_AES_PASSWORD";

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args.length > 0 ? args[0] : "stubs/server");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("Serving " + folder.toAbsolutePath() + " on http://localhost:8080/");
    }

    static void answer(HttpExchange exchange, Path folder) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = folder.resolve(path.equals("/settings") ? "settings.json" : path.substring(1)).normalize();
        byte[] body;
        try {
            body = Files.readAllBytes(file);
            if (path.equals("/settings")) {
                body = encrypt(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PASSWORD.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
