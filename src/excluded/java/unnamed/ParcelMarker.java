/*
 * Empty class whose only role is implementing ParcelableMarker.
 */
package unnamed;

public final class ParcelMarker implements ParcelableMarker {
}
