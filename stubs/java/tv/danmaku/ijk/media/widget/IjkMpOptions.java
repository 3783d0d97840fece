package tv.danmaku.ijk.media.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ijkplayer's option set: keeps the player options it is given. The stand-in player
 * has no decoder to tune, so it reads none of them.
 */
public class IjkMpOptions {
    private final Map<String, Object> playerOptions = new HashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        playerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        playerOptions.put(name, value);
    }
}
