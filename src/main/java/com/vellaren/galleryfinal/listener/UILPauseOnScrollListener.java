/*
 * Connects the gallery picker's scroll hooks to the shared Universal Image Loader singleton. Image
 * loading pauses while the grid scrolls or flings, as the two constructor flags choose.
 */
package com.vellaren.galleryfinal.listener;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片选择器滚动时暂停/恢复 Universal Image Loader 的加载
 */
public class UILPauseOnScrollListener extends PauseOnScrollListener {

	public UILPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		super(pauseOnScroll, pauseOnFling);
	}

	@Override
	public void resume() {
		ImageLoader.getInstance().resume();
	}

	@Override
	public void pause() {
		ImageLoader.getInstance().pause();
	}
}
