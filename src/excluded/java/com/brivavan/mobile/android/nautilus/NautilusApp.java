package com.brivavan.mobile.android.nautilus;

import unnamed.BifocalStarter;
import unnamed.PlaybackListener;

// Members of NautilusApp that nothing reads or calls (out of the build; see out-of-build.md §2.9).
public class NautilusApp extends Application {
    public PlaybackListener pendingRequest;

    public final BifocalStarter bifocalStarter = new BifocalStarter(this, 1);

}
