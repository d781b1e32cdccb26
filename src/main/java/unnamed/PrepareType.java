/*
 * Names the source of a prepared item; the name is stored as text, so renaming a constant changes
 * stored values.
 */
package unnamed;

/**
 * Where a playback item comes from; its name is stored in the item extras under "itemType".
 * RESUME, BOOKMARK and CHAPTER items start from their saved position once ready.
 */
public enum PrepareType {
    RESUME,
    BOOKMARK,
    CHAPTER,
    SHELL,
    BIFOCAL
}
