/* Stand-in for the camera and album component's result (org.lasque.tusdk): the picked file. */
package org.lasque.tusdk.core;

public class TuSdkResult {

	public ImageSqlInfo imageSqlInfo = new ImageSqlInfo();

	public static class ImageSqlInfo {
		public String path;
	}
}
