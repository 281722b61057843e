/*
 * Stand-in for the phone's JSR-211 (CHAPI) API, which MicroEmulator lacks and no registry serves.
 */
package javax.microedition.content;

import java.io.IOException;

/** Thrown by Registry.getServer for a handler that is not registered. */
public class ContentHandlerException extends IOException {
    public static final int NO_REGISTERED_HANDLER = 1;

    public ContentHandlerException(String reason, int errcode) {
        super(reason);
    }
}
