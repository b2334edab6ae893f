// Test rule for the clinic server replacement (stubs/clinic-server, standing in for the clinic's
// server): starts it on 127.0.0.1 (port 18080, as server_url says) before each test and stops it after.
package ru.jalnezo.gorizont.testing;

import org.junit.rules.ExternalResource;

import ru.jalnezo.stubs.clinicserver.ClinicServer;
import ru.jalnezo.stubs.clinicserver.ClinicState;

public class ClinicServerRule extends ExternalResource {
    private final int port;
    private ClinicServer server;

    public ClinicServerRule() {
        this(ClinicServer.DEFAULT_PORT);
    }

    public ClinicServerRule(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws Throwable {
        server = new ClinicServer(port).start();
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
        server = null;
    }

    public ClinicServer server() {
        return server;
    }

    /** The server's data: seed and everything the app changed (visits, messages, accounts …). */
    public ClinicState state() {
        return server.state;
    }

    /** Paths the app called, in order. */
    public java.util.List<String> calls() {
        return server.calls;
    }
}
