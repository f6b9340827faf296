package valmerel.litecleaner.communication;

import java.io.Serializable;

/**
 * object that will be filled with the returned data from the server
 */
public class ServerResponse implements Serializable {

}
