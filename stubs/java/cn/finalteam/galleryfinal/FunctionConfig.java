// Stand-in for the GalleryFinal photo picker (not served): which picker functions are on (the
// stand-in pick has no screen, so it keeps none of them).
package cn.finalteam.galleryfinal;

public class FunctionConfig {

	public static class Builder {

		public Builder setEnableCamera(boolean enable) {
			return this;
		}

		public Builder setEnableEdit(boolean enable) {
			return this;
		}

		public Builder setEnableCrop(boolean enable) {
			return this;
		}

		public Builder setEnableRotate(boolean enable) {
			return this;
		}

		public Builder setCropSquare(boolean enable) {
			return this;
		}

		public Builder setEnablePreview(boolean enable) {
			return this;
		}

		public FunctionConfig build() {
			return new FunctionConfig();
		}
	}
}
