// Stand-in for the GalleryFinal photo picker (not served): instead of a picker screen, the
// multi-photo pick answers the newest pictures of the device's Pictures folder, on the main thread.
package cn.finalteam.galleryfinal;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryFinal {
	private static CoreConfig mCoreConfig;

	public static void init(CoreConfig coreConfig) {
		mCoreConfig = coreConfig;
	}

	/**
	 * 选多张图：最新的 .jpg/.jpeg/.png（按修改时间），最多 maxSize 张；没有图片时回调失败
	 */
	public static void openGalleryMuti(final int requestCode, int maxSize, final OnHanlderResultCallback callback) {
		// Only files directly in the public Pictures folder are listed, not its subfolders, and
		// the pick is made with no user choice; the real picker lets the user choose photos from
		// across the device's media store.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File[] files = dir.listFiles();
		List<File> pictures = new ArrayList<File>();
		if (files != null) {
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					pictures.add(f);
				}
			}
		}
		Collections.sort(pictures, new Comparator<File>() {

			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		final List<PhotoInfo> result = new ArrayList<PhotoInfo>();
		for (int i = 0; i < pictures.size() && i < maxSize; i++) {
			PhotoInfo info = new PhotoInfo();
			info.setPhotoPath(pictures.get(i).getAbsolutePath());
			result.add(info);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (result.isEmpty()) {
					callback.onHanlderFailure(requestCode, "没有可选的图片");
				} else {
					callback.onHanlderSuccess(requestCode, result);
				}
			}
		});
	}

	public interface OnHanlderResultCallback {
		void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

		void onHanlderFailure(int requestCode, String errorMsg);
	}
}
