package com.taobao.sophix;

/**
 * Stand-in for the Sophix hot-fix service (com.taobao.sophix, not served by Maven Central), which AppInitializer
 * asks for new patches. That service is not rebuilt here: no patch is ever found, so none is loaded and no process
 * needs a restart to apply one.
 */
public class SophixManager {

    private static final SophixManager INSTANCE = new SophixManager();

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /** Looks for a new patch: there is none. */
    public void queryAndLoadNewPatch() {
    }

    /** Restarts the process to apply a loaded patch: none was ever loaded, so the process goes on. */
    public void killProcessSafely() {
    }
}
