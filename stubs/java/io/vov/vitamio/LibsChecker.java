/*
 * Stand-in for the Vitamio library's LibsChecker (not served by any registry).
 * Vitamio's native decoders are not shipped: the player stand-in hands on to
 * android.media.MediaPlayer, which needs no library, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		// Always true here, whereas Vitamio's own check returns false and starts its library setup
		// screen when its native libraries are not yet in place.
		return true;
	}
}
