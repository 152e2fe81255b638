// Stand-in for the GalleryFinal photo picker (not served): how the picker shows a picture.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {
	/** 显示本地图片 path，加载中/失败时显示 defaultDrawable */
	void displayImage(String path, ImageView imageView, Drawable defaultDrawable, int width, int height);
}
