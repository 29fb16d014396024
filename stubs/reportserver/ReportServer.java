// Stand-in for the report server (it cannot be had): takes the app's report uploads on this machine.
package reportserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POST /ajax/idata_report.aspx with a report as JSON (gb2312). A report that parses, with a
 * ReportID and its records (Data), is kept and answered {"result":1}; anything else {"result":0}.
 */
public class ReportServer {
    public final List<JSONObject> Reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpServer _Server;

    public ReportServer(int port) throws IOException {
        _Server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _Server.createContext("/ajax/idata_report.aspx", this::Handle);
        _Server.start();
    }

    public int Port() {
        return _Server.getAddress().getPort();
    }

    public void Stop() {
        _Server.stop(0);
    }

    private void Handle(HttpExchange exchange) throws IOException {
        int result = 0;
        try {
            JSONObject report = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), "GB2312"));
            if (exchange.getRequestMethod().equals("POST") && report.getString("ReportID") != null && report.getJSONArray("Data") != null) {
                Reports.add(report);
                System.out.println("report " + report.getString("ReportID") + ": " + report.getJSONArray("Data").size() + " records");
                result = 1;
            }
        } catch (Exception ex) {
        }
        byte[] answer = ("{\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(answer);
        }
    }

    /** Starts the server on 127.0.0.1 and the given port (8080 by default) until it is stopped. */
    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("report server on 127.0.0.1:" + server.Port());
    }
}
