// Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
// its members, so on the SDK 35 runtime, which lacks it, WallpaperManager (read by the settings
// screen's wallpaper row) cannot load. Nothing creates or uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
