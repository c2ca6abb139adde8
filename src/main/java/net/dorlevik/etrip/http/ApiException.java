package net.dorlevik.etrip.http;

/**
 * A request the server refused (errCode != 0) or one not to be made; the message is shown to the
 * user as it is.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
