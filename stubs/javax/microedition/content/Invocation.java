/*
 * Stand-in for the phone's JSR-211 (CHAPI) API, which MicroEmulator lacks and no registry serves.
 */
package javax.microedition.content;

/** A request to handle content: the URL of the content. */
public final class Invocation {
    private final String url;

    Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
