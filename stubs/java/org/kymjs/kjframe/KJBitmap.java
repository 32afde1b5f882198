// Stand-in for KJBitmap of the KJFrameForAndroid library (org.kymjs.kjframe). Not the real library:
// the app only constructs one (StartPage) and calls nothing on it.
package org.kymjs.kjframe;

public class KJBitmap {
}
