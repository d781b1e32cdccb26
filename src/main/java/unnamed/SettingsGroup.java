/*
 * Plain holder for one settings section: a name and a mutable key/value map that starts empty.
 */
package unnamed;

import java.util.HashMap;

/**
 * One section of property table b: the section name and its key/value pairs. Read by
 * StoreHelper.getSettings and written by StoreHelper.saveSettings (a null value deletes the key).
 */
public final class SettingsGroup {
    public String name;
    public HashMap<String, Object> values = new HashMap<>();
}
