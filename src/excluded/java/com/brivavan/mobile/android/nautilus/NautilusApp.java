/*
 * Declares an Application subclass with a nullable PlaybackListener field and a BifocalStarter
 * built from this application and 1.
 */
package com.brivavan.mobile.android.nautilus;

import unnamed.BifocalStarter;
import unnamed.PlaybackListener;

// Members of NautilusApp that nothing reads or calls (out of the build).
public class NautilusApp extends Application {
    public PlaybackListener pendingRequest;

    public final BifocalStarter bifocalStarter = new BifocalStarter(this, 1);

}
