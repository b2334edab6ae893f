// Test rule for the clinic server replacement (stubs/clinic-server, standing in for the clinic's
// server): starts it on 127.0.0.1 (port 18080, as server_url says) before each test and stops it after,
// once the app's background loads of the test have ended.
package ru.jalnezo.gorizont.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.jalnezo.stubs.clinicserver.ClinicServer;
import ru.jalnezo.stubs.clinicserver.ClinicState;

public class ClinicServerRule extends ExternalResource {
    private final int port;
    private ClinicServer server;
    /** The app's AsyncTasks started in this test and not yet ended. */
    private final AtomicInteger asyncTasks = new AtomicInteger();

    public ClinicServerRule() {
        this(ClinicServer.DEFAULT_PORT);
    }

    public ClinicServerRule(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws Throwable {
        server = new ClinicServer(port).start();
        // AsyncTasks still run one after another on the serial executor, as execute() runs them; they are counted
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            asyncTasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    asyncTasks.decrementAndGet();
                }
            });
        });
    }

    @Override
    protected void after() {
        try {
            awaitAppIdle();
        } finally {
            if (server != null) server.stop();
            server = null;
        }
    }

    /**
     * Waits until the test's app has no work in flight: no AsyncTask running or queued, no other
     * thread running the app's code (HttpAsyncHelper's pool, coroutines, the app's own threads) and
     * the main looper idle with their answers handled. A task just handed to a pool thread shows in
     * no stack yet, so the app must be seen idle on two checks in a row. Otherwise a load's answer
     * would be posted to the main looper during the next test's set-up, against this test's context.
     */
    private void awaitAppIdle() {
        boolean[] idleBefore = {false};
        boolean ended = SignedIn.waitFor(() -> {
            boolean idle = asyncTasks.get() == 0 && threadsInAppCode().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            boolean twice = idle && idleBefore[0];
            idleBefore[0] = idle;
            return twice;
        }, 30000);
        if (!ended)
            throw new AssertionError("the app's background work did not end: " + asyncTasks.get() + " AsyncTasks, threads " + threadsInAppCode());
    }

    /**
     * Threads other than the test's own that run the app's code: a frame of it on their stack, and
     * not sleeping or waiting (as the action check's loop sleeps between its checks).
     */
    private static List<Thread> threadsInAppCode() {
        List<Thread> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) continue;
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().startsWith("ru.jalnezo.simedpatientcommon.") || frame.getClassName().startsWith("ru.jalnezo.gorizont.")) {
                    busy.add(thread.getKey());
                    break;
                }
        }
        return busy;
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
