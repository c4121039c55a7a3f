/*
 * Subclasses inherit BaseFragment's setup. The pause hook is a static call that releases every
 * player, not only this fragment's.
 */
package com.zenmeza.qcst.fragment;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Base of the fragments that list videos: playback stops when the fragment is paused.
 */
public abstract class BaseVideoFragment extends BaseFragment {

    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }
}
