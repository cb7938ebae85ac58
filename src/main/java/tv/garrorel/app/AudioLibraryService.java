package tv.garrorel.app;

import com.ixletor.vstb7.player.audio.browser.service.AudioContentLibraryService;
import com.ixletor.vstb7.player.audio.browser.service.AudioContentMediaSessionCallback;

/**
 * The program's media library service for the player SDK's audio (Triton) playback: the SDK's
 * service is abstract and the host program supplies its session callback.
 */
public class AudioLibraryService extends AudioContentLibraryService {
    @Override
    public AudioContentMediaSessionCallback createLibrarySessionCallback() {
        return new AudioContentMediaSessionCallback();
    }
}
