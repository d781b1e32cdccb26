/*
 * Enum of three constants, SUSPEND, DROP_OLDEST and DROP_LATEST, with no fields or methods.
 */
package unnamed;

public enum BufferOverflow {

    SUSPEND,

    DROP_OLDEST,

    DROP_LATEST,
}
