/*
 * Empty interface that only extends SuspendMarker, adding no members.
 */
package unnamed;

public interface RequestMarker extends SuspendMarker {
}
