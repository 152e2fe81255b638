// Stand-in for the GalleryFinal photo picker (not served): pauses image loading while the
// picker's list scrolls or flings.
package cn.finalteam.galleryfinal;

public abstract class PauseOnScrollListener {
	protected final boolean pauseOnScroll;
	protected final boolean pauseOnFling;

	public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	public abstract void resume();

	public abstract void pause();
}
