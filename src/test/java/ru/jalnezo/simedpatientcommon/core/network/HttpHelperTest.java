/*
 * Runs HttpHelper.SendPost against a local HTTP server that answers with whatever status the
 * request path names. It checks that an error status gives a ResponseModel with the status code
 * and the raw body, but no parsed data and no exception. startServer binds a fresh server before
 * each test and stopServer shuts it down after, so every test gets its own port in base.
 */
package ru.jalnezo.simedpatientcommon.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import ru.jalnezo.simedpatientcommon.core.entities.ClinicIdentifikator;
import ru.jalnezo.simedpatientcommon.core.entities.SettingsResponse;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    private String base;

    /** A server that answers each path /NNN with the status NNN and an error body. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back after start to build
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is closed unread, so the posted clinic object never affects the
            // answer.
            exchange.getRequestBody().close();
            // The path without its leading slash is the status, e.g. "/401" gives 401; a path that
            // is not a number would throw inside the handler.
            int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            byte[] answer = ("{\"error\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // Passing answer.length sends a fixed-length body; for "/500" that body is
            // {"error":"500"}, 15 bytes.
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees its port before the next test starts
        // another.
        server.stop(0);
    }

    @Test
    public void errorStatusesKeepDataNullWithoutException() {
        ClinicIdentifikator clinic = new ClinicIdentifikator();
        clinic.medorgId = 1;
        HttpHelper<SettingsResponse> helper = new HttpHelper<>();
        ResponseModel<SettingsResponse> unauthorized = helper.SendPost(base + "401", clinic, SettingsResponse.class);
        assertEquals(401, unauthorized.statusCode);
        assertNull(unauthorized.data);
        assertNull(unauthorized.exception);
        // The helper's LastException also stays null, so a 401 counts as a failure on neither the
        // response nor the helper.
        assertNull(helper.LastException);

        ResponseModel<SettingsResponse> failed = helper.SendPost(base + "500", clinic, SettingsResponse.class);
        assertEquals(500, failed.statusCode);
        assertNull(failed.data);
        // The error body is still kept as text in dataString even though data stays null.
        assertEquals("{\"error\":\"500\"}", failed.dataString);
    }
}
