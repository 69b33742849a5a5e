/*
 * Stand-in for the camera and album component (org.lasque.tusdk). No camera or album is shown:
 * showComponent hands the delegate, on the main thread, the newest picture file in the device's
 * pictures folder. With none there it does not call back, as when the user backs out.
 */
package org.lasque.tusdk.impl.components;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuAvatarComponent extends TuSdkComponent {

	private final TuSdkComponentDelegate delegate;
	private final Option option = new Option();

	public TuAvatarComponent(TuSdkComponentDelegate delegate) {
		this.delegate = delegate;
	}

	public Option componentOption() {
		return option;
	}

	public TuAvatarComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
		return this;
	}

	public void showComponent() {
		File[] files = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).listFiles();
		File newest = null;
		for (File file : files == null ? new File[0] : files) {
			if (file.isFile() && (newest == null || file.lastModified() >= newest.lastModified())) {
				newest = file;
			}
		}
		if (newest == null) {
			return;
		}
		final TuSdkResult result = new TuSdkResult();
		result.imageSqlInfo.path = newest.getAbsolutePath();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.onComponentFinished(result, null, null);
			}
		});
	}

	public static class Option {
		private final CameraOption cameraOption = new CameraOption();

		public CameraOption cameraOption() {
			return cameraOption;
		}
	}

	/** The camera's options: no camera is shown, so its filters go unused. */
	public static class CameraOption {
		public void setFilterGroup(List<String> filterGroup) {
		}
	}
}
