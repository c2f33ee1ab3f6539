/*
 * Feeds focus codes to AudioFocusWXModule under Robolectric. After addListener it takes the
 * module's listener from the shadowed AudioManager's last focus request and passes it each code
 * from the changes property. Every payload the module sends back is printed, including
 * removeListener's answer.
 */
package uni.xf.uniplugin_audiofocus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part for AudioFocusWXModule, with Robolectric playing Android. It
 * prints the payload for each code in -Dchanges=-1,1,..., then stops listening.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusExample {

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        AudioFocusWXModule module = new AudioFocusWXModule();
        module.mWXSDKInstance = new WXSDKInstance(application);
        JSCallback page = new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(data);
            }
        };

        module.addListener(page);
        // This only works after addListener: before any focus request the shadow's last request is
        // null, and this line would throw.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(
                (AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // Blank entries are skipped, including the lone blank one when the property is unset; an
        // entry that is not an integer throws NumberFormatException.
        for (String change : System.getProperty("changes", "").split(",")) {
            if (!change.trim().isEmpty()) {
                listener.onAudioFocusChange(Integer.parseInt(change.trim()));
            }
        }
        module.removeListener(page);
    }
}
