package valmerel.litecleaner.communication;

/**
 * Posted on the bus when the server accepted the installation.
 */
public class ServerEvent {
    private final ServerResponse serverResponse;

    /**
     * The response is stored as given, with no null check.
     */
    public ServerEvent(ServerResponse serverResponse) {
        this.serverResponse = serverResponse;
    }

    public ServerResponse getServerResponse() {
        return serverResponse;
    }
}
