package ai.solsavia.analyse.core;

/**
 * The init callback: RequestBuilder records the init result on the InitManager it holds.
 */
public class DefaultInitCallback implements InitManager.InitCallback {
    public final InitManager initManager;

    public DefaultInitCallback(InitManager initManager) {
        this.initManager = initManager;
    }
}
