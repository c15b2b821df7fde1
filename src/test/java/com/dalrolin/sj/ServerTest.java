package com.dalrolin.sj;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the platform server stand-in once and gives each test its seed data. */
public abstract class ServerTest {
    protected static PlatformServer server;
    private static int testsRun;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new PlatformServer();
            server.start(PlatformServer.PORT);
        }
    }

    @Before
    public void resetServer() {
        server.reset();
        // the clock starts again at each test: go past any tap an earlier test left in the
        // double-tap guard (myclass.Util)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++testsRun));
    }

    /** Runs the main looper until the server's replies have been handled. */
    protected static void waitForReplies() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
