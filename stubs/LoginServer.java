// 회사 서버의 로그인 호출(/main/app.php?cmd=cmes&act=login)만 하는 개발용 대역(stand-in) 서버.
// 실제 서버를 쓸 수 없는 곳에서 LoginActivity를 돌려 보기 위한 것이다.
// 실행: java stubs/LoginServer.java <포트> [계정 파일, 기본 stubs/accounts.txt]
// 계정 파일은 한 줄에 "아이디 비밀번호". 맞으면 [OK^<새 로그인 키>], 틀리면 [FAIL^...]로 답한다.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginServer {
    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/accounts.txt"), StandardCharsets.UTF_8)) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 2) {
                accounts.put(account[0], account[1]);
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/main/app.php", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String id = body.get("id"), pwd = body.get("pwd");
            boolean ok = "login".equals(query.get("act"))
                    && ("PID^" + id + "^" + pwd + "^1^a111").equals(query.get("call"))
                    && pwd != null && pwd.equals(accounts.get(id));
            reply(exchange, ok ? "[OK^" + UUID.randomUUID() + "]" : "[FAIL^login]");
        });
        server.start();
        System.out.println("LoginServer: http://127.0.0.1:" + server.getAddress().getPort());
    }

    // a=1&b=2 형태를 풀어서 맵으로
    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
