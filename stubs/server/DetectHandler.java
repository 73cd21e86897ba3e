// Stands for the liveness detection service (HttpUtil.DETECT_URL): no face model, no sign-in;
// success when the posted Base64 "image" decodes as a picture, with a new token and guid each time.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

public class DetectHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        String image = "";
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("image") && kv.length == 2) {
                image = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        boolean picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image))) != null;
        } catch (IllegalArgumentException | IOException e) {
            picture = false;
        }
        byte[] answer = ("{\"resultCode\":\"" + (picture ? "1" : "0") + "\",\"token\":\""
                + UUID.randomUUID() + "\",\"guid\":\"" + UUID.randomUUID() + "\"}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
