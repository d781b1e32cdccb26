/*
 * Wraps a cm2 tracker for the WorkDatabase_Impl, built from the two maps, the table names,
 * database.j and a callback bound by name to notifyInvalidatedObservers on this object. The
 * constructor also prepares an observer map, a lock, two r3 callbacks and a monitor object, and
 * sets the tracker's k field to an xv tied to this helper.
 */
package unnamed;

import androidx.work.impl.WorkDatabase_Impl;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class RoomInvalidationHelper {
    public final cm2 invalidationTracker;
    public final LinkedHashMap observers;
    public final ReentrantLock lock;
    public final r3 refreshCallback;
    public final r3 invalidateCallback;
    public final Object monitor;
    public final WorkDatabase_Impl database;

    public RoomInvalidationHelper(WorkDatabase_Impl database, LinkedHashMap map, LinkedHashMap secondMap, String... tableNames) {
        this.database = database;
        this.invalidationTracker = new cm2(database, map, secondMap, tableNames, database.j,
                new zz0(1, this, RoomInvalidationHelper.class, "notifyInvalidatedObservers",
                "notifyInvalidatedObservers(Ljava/util/Set;)V", 0, 0));
        this.observers = new LinkedHashMap<>();
        this.lock = new ReentrantLock();
        this.refreshCallback = new r3(3, this);
        this.invalidateCallback = new r3(4, this);
        Collections.newSetFromMap(new IdentityHashMap<>());
        this.monitor = new Object();
        this.invalidationTracker.k = new xv(2, this);
    }

    // Syncs the tracker unless the database is open outside a transaction.
    public final Object syncIfOpen(dg2 continuation) {
        r22 db = this.database;
        if (!db.j() || db.m()) {
            Object result = this.invalidationTracker.f(continuation);
            // The suspension marker is passed straight back so the caller suspends; any finished
            // result is replaced by vn2.a.
            if (result == nz.COROUTINE_SUSPENDED) {
                return result;
            }
        }

        return vn2.a;
    }

}
