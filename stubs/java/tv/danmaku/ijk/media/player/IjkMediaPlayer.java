package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's native player class: there is no native library to load or profile,
 * so these calls do nothing. IjkVideoView does the playing.
 */
public class IjkMediaPlayer {

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
