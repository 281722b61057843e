/*
 * Stand-in for the phone's JSR-211 (CHAPI) API, which MicroEmulator lacks and no registry serves.
 */
package javax.microedition.content;

public interface RequestListener {
    void invocationRequestNotify(ContentHandlerServer handler);
}
