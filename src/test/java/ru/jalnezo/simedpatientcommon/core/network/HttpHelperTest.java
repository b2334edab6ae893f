package ru.jalnezo.simedpatientcommon.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicIdentifikator;
import ru.jalnezo.simedpatientcommon.core.entities.SettingsResponse;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    private String base;
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                received.set(body.toString("UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            int code = path.endsWith("/401") ? 401 : path.endsWith("/500") ? 500 : 200;
            byte[] answer = (code == 200
                    ? "{\"medorgId\":7,\"options\":[{\"name\":\"Приём\",\"value\":\"true\"}]}"
                    : "{\"error\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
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
        server.stop(0);
    }

    private static ClinicIdentifikator clinic(int id) {
        ClinicIdentifikator request = new ClinicIdentifikator();
        request.medorgId = id;
        return request;
    }

    @Test
    public void okAnswerIsParsedAndBodyIsSentAsJson() {
        HttpHelper<SettingsResponse> helper = new HttpHelper<>();
        ResponseModel<SettingsResponse> response = helper.SendPost(base + "system_settings", clinic(7), SettingsResponse.class);

        assertEquals("{\"medorgId\":7}", received.get());
        assertEquals(200, response.statusCode);
        assertNull(response.exception);
        assertEquals(7, response.data.medorgId);
        assertEquals("Приём", response.data.options.get(0).name);
        assertEquals("true", response.data.options.get(0).value);
    }

    @Test
    public void errorStatusesKeepDataNullWithoutException() {
        HttpHelper<SettingsResponse> helper = new HttpHelper<>();
        ResponseModel<SettingsResponse> unauthorized = helper.SendPost(base + "401", clinic(1), SettingsResponse.class);
        assertEquals(401, unauthorized.statusCode);
        assertNull(unauthorized.data);
        assertNull(unauthorized.exception);
        assertNull(helper.LastException);

        ResponseModel<SettingsResponse> failed = helper.SendPost(base + "500", clinic(1), SettingsResponse.class);
        assertEquals(500, failed.statusCode);
        assertNull(failed.data);
        assertEquals("{\"error\":\"500\"}", failed.dataString);
    }

    @Test
    public void deadServerSetsException() {
        server.stop(0);
        HttpHelper<SettingsResponse> helper = new HttpHelper<>();
        ResponseModel<SettingsResponse> response = helper.SendPost(base + "system_settings", clinic(1), SettingsResponse.class);

        assertNull(response.data);
        assertNotNull(response.exception);
        assertNotNull(helper.LastException);
        assertNotNull(helper.ExceptionTypeString);
    }

    @Test
    public void asyncHelperDeliversResultOnMainThread() throws Exception {
        AtomicReference<SettingsResponse> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        new HttpAsyncHelper<SettingsResponse>(base + "system_settings", new OnSimpleProcessingChangesListener<SettingsResponse>() {
            @Override
            public void onPostExecute(SettingsResponse answer) {
                thread.set(Thread.currentThread());
                result.set(answer);
            }
        }).post(clinic(7), SettingsResponse.class);

        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, result.get().medorgId);
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }
}
