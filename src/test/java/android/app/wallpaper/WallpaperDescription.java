/*
 * Declares a final class with a private constructor, so it can never be instantiated, and a single
 * method that always returns null.
 */
package android.app.wallpaper;

/**
 * Host shim, not part of the app: Robolectric 4.18.1's ShadowWallpaperManager names this API 36
 * class in its method signatures, which the SDK 35 android-all jar lacks, so WallpaperManager could
 * not even be initialised. Only its name is needed; it is never used on SDK 35.
 */
public final class WallpaperDescription {

	private WallpaperDescription() {
	}

	public android.util.SparseArray<android.graphics.Rect> getCropHints() {
		return null;
	}
}
