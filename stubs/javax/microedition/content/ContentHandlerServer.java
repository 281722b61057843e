/*
 * Stand-in for the phone's JSR-211 (CHAPI) API, which MicroEmulator lacks and no registry serves.
 */
package javax.microedition.content;

/** A registered content handler, as the handling application sees it. */
public interface ContentHandlerServer {
    Invocation getRequest(boolean wait);

    void setListener(RequestListener listener);
}
