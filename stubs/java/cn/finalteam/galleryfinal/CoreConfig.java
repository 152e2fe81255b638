// Stand-in for the GalleryFinal photo picker (not served): the picker's global configuration (the
// stand-in pick has no screen, so it keeps only what a screen would need to show pictures).
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
	ImageLoader imageLoader;

	public static class Builder {
		private final CoreConfig config = new CoreConfig();

		public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
			config.imageLoader = imageLoader;
		}

		public Builder setFunctionConfig(FunctionConfig functionConfig) {
			return this;
		}

		public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
			return this;
		}

		public CoreConfig build() {
			return config;
		}
	}
}
