package valmerel.litecleaner;

import serverstandin.SupportServer;

/**
 * The server replacement, started once on the port that surefire's system properties point the
 * app at.
 */
public final class TestServer {
    private static SupportServer server;

    public static synchronized SupportServer get() throws java.io.IOException {
        if (server == null) {
            server = SupportServer.start(Integer.getInteger("litecleaner.server_port"));
        }
        return server;
    }
}
