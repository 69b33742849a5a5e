/* Stand-in for the camera and album component's last screen (org.lasque.tusdk); none is shown. */
package org.lasque.tusdk.impl.activity;

public class TuFragment {
}
