/*
 * Stand-in for the phone's JSR-211 (CHAPI) API, which MicroEmulator lacks and no registry serves.
 * It belongs to the phone: TEA2M compiles against it, its MIDlet jar does not hold it.
 */
package javax.microedition.content;

/** Action names of a content handler for one locale; this stand-in's file manager shows no menu of them. */
public final class ActionNameMap {
    public ActionNameMap(String[] actions, String[] actionnames, String locale) {
    }
}
