// Stand-in for the GalleryFinal photo picker (not served): its colour themes.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
	public static final ThemeConfig ORANGE = new ThemeConfig();

	private ThemeConfig() {
	}
}
