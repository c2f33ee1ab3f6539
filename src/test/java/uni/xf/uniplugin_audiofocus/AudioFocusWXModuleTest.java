/*
 * Checks AudioFocusWXModule against Robolectric's shadow AudioManager, which records every focus
 * request and abandon. JUnit makes a new test object per test, so each test starts with its own
 * module, which setUp hands a page instance built on the test application. Assertions read the
 * shadow's last request or abandon, and the payloads each callback captured, split by whether the
 * module used invoke or invokeAndKeepAlive.
 */
package uni.xf.uniplugin_audiofocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The module joined as the host joins it, with Robolectric's AudioManager playing the system.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusWXModuleTest {
    private final AudioFocusWXModule module = new AudioFocusWXModule();
    private ShadowAudioManager audio;

    /** A page's callback: records each payload by the way it was answered. */
    private static class PageCallback implements JSCallback {
        final List<Object> invoked = new ArrayList<>();
        final List<Object> keptAlive = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            invoked.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            keptAlive.add(data);
        }
    }

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        module.mWXSDKInstance = new WXSDKInstance(application);
        audio = shadowOf((AudioManager) application.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Builds the expected payload from alternating keys and values, so payload("status", true)
     * gives {status: true}. Keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject payload(Object... keysAndValues) {
        JSONObject expected = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            expected.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return expected;
    }

    @Test
    public void addListenerTakesFocusOnceAndReportsEachChange() {
        PageCallback first = new PageCallback();
        module.addListener(first);
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        // The first addListener asks for lasting focus, AUDIOFOCUS_GAIN, not a transient kind.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.audioFocusRequest.getFocusGain());

        // Order matters: AUDIOFOCUS_LOSS sits at index 3, which the check on the second callback
        // below takes from expected.
        int[] changes = {AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                AudioManager.AUDIOFOCUS_NONE};
        List<Object> expected = new ArrayList<>();
        for (int change : changes) {
            request.listener.onAudioFocusChange(change);
            // The expected evenType follows the sign of the code. AUDIOFOCUS_NONE (0) gives
            // FocusChange, gains such as AUDIOFOCUS_GAIN (1) give InterruptEnd, and losses such as
            // AUDIOFOCUS_LOSS (-1) give InterruptStart.
            expected.add(payload("status", true, "evenType", change == AudioManager.AUDIOFOCUS_NONE
                    ? "FocusChange" : change > 0 ? "InterruptEnd" : "InterruptStart", "focusChange", change));
        }
        // Every change reaches the page through invokeAndKeepAlive and none through invoke, so the
        // callback stays usable for later events.
        assertEquals(expected, first.keptAlive);
        assertEquals(0, first.invoked.size());

        PageCallback second = new PageCallback();
        module.addListener(second);
        // A second addListener while focus is held makes no new request. The existing listener
        // switches to the newer callback, as the unchanged size of first's list shows.
        assertSame(request, audio.getLastAudioFocusRequest());
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(changes.length, first.keptAlive.size());
        // only the new callback hears it: the AUDIOFOCUS_LOSS payload
        assertEquals(expected.subList(3, 4), second.keptAlive);
    }

    @Test
    public void removeListenerGivesFocusBackAndAnswersOnce() {
        PageCallback listening = new PageCallback();
        module.addListener(listening);
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();

        PageCallback answer = new PageCallback();
        // The callback given to removeListener need not be the one that was added: it only
        // receives the answer. Focus is abandoned with the very AudioFocusRequest object that was
        // requested.
        module.removeListener(answer);
        assertSame(request.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        assertEquals(Collections.singletonList(payload("status", true)), answer.invoked);
        assertEquals(0, answer.keptAlive.size());

        // The old system listener is fired after abandoning, and the module must not pass the
        // event on to the removed callback.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(0, listening.keptAlive.size());

        module.addListener(listening);
        // Adding again after a removal makes a fresh request rather than reusing the abandoned
        // one.
        assertNotSame(request, audio.getLastAudioFocusRequest());

        // a destroyed page gives it back too
        module.destroy();
        // Re-read because the re-add made a new request; destroy has to abandon that one, as
        // removeListener does.
        request = audio.getLastAudioFocusRequest();
        assertSame(request.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(0, listening.keptAlive.size());
    }

    @Test
    public void removeListenerWithNothingAddedStillAnswers() {
        PageCallback answer = new PageCallback();
        module.removeListener(answer);
        assertEquals(Collections.singletonList(payload("status", true)), answer.invoked);
        // With no request made, removal abandons nothing but still answers status true through
        // invoke.
        assertNull(audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void belowApi26TheListenerItselfIsRequestedAndAbandoned() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the module's version check sees 25 and takes the
        // pre-API-26 path. The finally block puts the real value back for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            module.addListener(new PageCallback());
            ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
            // No AudioFocusRequest object means the requestAudioFocus overload that takes a
            // listener was used, with the music stream and a lasting gain.
            assertNull(request.audioFocusRequest);
            assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
            assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);

            module.removeListener(new PageCallback());
            // On this path, abandoning goes by the same listener object.
            assertSame(request.listener, audio.getLastAbandonedAudioFocusListener());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
