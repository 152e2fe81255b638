// Stand-in for the GalleryFinal photo picker (not served): which picker functions are on (the
// stand-in pick has no screen, so it reads none of them).
package cn.finalteam.galleryfinal;

public class FunctionConfig {
	boolean enableCamera;
	boolean enableEdit;
	boolean enableCrop;
	boolean enableRotate;
	boolean cropSquare;
	boolean enablePreview;

	public static class Builder {
		private final FunctionConfig config = new FunctionConfig();

		public Builder setEnableCamera(boolean enable) {
			config.enableCamera = enable;
			return this;
		}

		public Builder setEnableEdit(boolean enable) {
			config.enableEdit = enable;
			return this;
		}

		public Builder setEnableCrop(boolean enable) {
			config.enableCrop = enable;
			return this;
		}

		public Builder setEnableRotate(boolean enable) {
			config.enableRotate = enable;
			return this;
		}

		public Builder setCropSquare(boolean enable) {
			config.cropSquare = enable;
			return this;
		}

		public Builder setEnablePreview(boolean enable) {
			config.enablePreview = enable;
			return this;
		}

		public FunctionConfig build() {
			return config;
		}
	}
}
