/* Stand-in for the camera and album component's entry point (org.lasque.tusdk): see TuAvatarComponent. */
package org.lasque.tusdk;

import android.app.Activity;

import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV1 {

	public static TuAvatarComponent avatarCommponent(Activity activity,
			TuSdkComponent.TuSdkComponentDelegate delegate) {
		return new TuAvatarComponent(delegate);
	}
}
