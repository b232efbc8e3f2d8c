/*
 * Hooks fragment tracking into FragmentTrackHelper by handing it two new callback objects on each
 * call.
 */
package inapp;

import ai.solsavia.analyse.aop.FragmentTrackHelper;

/**
 * Fragment埋点管理器
 * 负责管理Fragment相关的埋点
 */
public class FragmentTrackRegistrar {

    /**
     * Registers both fragment callbacks, FragmentScreenViewTracker first.
     */
    public void registerFragmentCallbacks() {
        FragmentTrackHelper.addFragmentCallbacks(new FragmentScreenViewTracker());
        FragmentTrackHelper.addFragmentCallbacks(new FragmentTracker());
    }
}
