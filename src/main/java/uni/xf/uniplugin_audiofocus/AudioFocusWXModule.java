/*
 * Lets a Weex JS page hold audio focus and receive focus-change events. addListener fetches the
 * AudioManager and, on the first call only, builds one focus listener and requests focus, using an
 * AudioFocusRequest on API 26+ and the legacy stream call below that. It then stores the JS
 * callback. The listener maps each focus change to an InterruptStart, InterruptEnd or FocusChange
 * payload and sends it to the stored callback. removeListener and destroy give up focus and clear
 * both the listener and the callback, so a later addListener requests focus again.
 */
package uni.xf.uniplugin_audiofocus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class AudioFocusWXModule extends WXSDKEngine.DestroyableModule {
    /**
     * Callback from the latest addListener, read by the focus listener; while it is null, focus
     * events are dropped.
     */
    private JSCallback eventListener;
    /**
     * Non-null means focus was requested and not yet abandoned; this gates both the request in
     * addListener and the abandon calls.
     */
    private MyOnAudioFocusChangeListener onAudioFocusChangeListener;
    /**
     * Built only on API 26+ and kept so that the same object can be passed to
     * abandonAudioFocusRequest.
     */
    private AudioFocusRequest audioFocusRequest;
    private AudioManager mAudioManager;

    @JSMethod(uiThread = false)
    public void addListener(JSCallback eventListener) {
        // Fetched on every call, even when focus is already held.
        mAudioManager = (AudioManager) mWXSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // 判断是否创建了接口
        if(onAudioFocusChangeListener == null){
            // Focus is requested only once, so a repeat addListener just swaps the callback. The
            // request's return value is ignored, so the callback is stored even if focus is
            // denied.
            onAudioFocusChangeListener = new MyOnAudioFocusChangeListener();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Android 8.0
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setOnAudioFocusChangeListener(onAudioFocusChangeListener)
                        .build();
                mAudioManager.requestAudioFocus(audioFocusRequest);
            } else {
                // Below API 26 the listener itself identifies the request, and the same object is
                // later passed to abandonAudioFocus.
                mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }

        // Replaces any earlier callback, which then receives no further events.
        this.eventListener = eventListener;
    }

    @JSMethod(uiThread = false)
    public void removeListener(JSCallback eventListener) {
        // Focus is abandoned only if addListener has run since the last removal; otherwise this
        // method only clears state and answers.
        if (onAudioFocusChangeListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Android 8.0
                if (mAudioManager != null) {
                    if (audioFocusRequest != null) {
                        mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
                    }
                }

            } else {
                if (mAudioManager != null) {
                    if (onAudioFocusChangeListener != null) {
                        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                    }
                }
            }
        }
        this.eventListener = null;
        // Clearing the listener lets the next addListener request focus again. audioFocusRequest
        // is left set but is rebuilt on that path.
        this.onAudioFocusChangeListener = null;
        JSONObject temp = new JSONObject();
        setJSONObject(temp, "status", true);
        // Uses the parameter, not the field cleared above. It is invoked once with status true,
        // even when nothing was abandoned.
        eventListener.invoke(temp);
    }

    /**
     * 自定义onAudioFocusChangeListener对象
     *
     */
    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three gain variants produce InterruptEnd, with the raw code in focusChange so JS
            // can tell them apart.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if(eventListener != null) {
                    JSONObject temp = new JSONObject();
                    setJSONObject(temp, "status", true);
                    setJSONObject(temp, "evenType", "InterruptEnd");
                    setJSONObject(temp, "focusChange", focusChange);
                    // invokeAndKeepAlive keeps the callback usable for later events; a plain
                    // invoke would allow only one.
                    eventListener.invokeAndKeepAlive(temp);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                if(eventListener != null) {
                    JSONObject temp = new JSONObject();
                    setJSONObject(temp, "status", true);
                    setJSONObject(temp, "evenType", "InterruptEnd");
                    setJSONObject(temp, "focusChange", focusChange);
                    eventListener.invokeAndKeepAlive(temp);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                if(eventListener != null) {
                    JSONObject temp = new JSONObject();
                    setJSONObject(temp, "status", true);
                    setJSONObject(temp, "evenType", "InterruptEnd");
                    setJSONObject(temp, "focusChange", focusChange);
                    eventListener.invokeAndKeepAlive(temp);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // All three loss variants produce InterruptStart. The key is spelled "evenType"
                // throughout, and JS must read that exact key.
                if(eventListener != null) {
                    JSONObject temp = new JSONObject();
                    setJSONObject(temp, "status", true);
                    setJSONObject(temp, "evenType", "InterruptStart");
                    setJSONObject(temp, "focusChange", focusChange);
                    eventListener.invokeAndKeepAlive(temp);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if(eventListener != null) {
                    JSONObject temp = new JSONObject();
                    setJSONObject(temp, "status", true);
                    setJSONObject(temp, "evenType", "InterruptStart");
                    setJSONObject(temp, "focusChange", focusChange);
                    eventListener.invokeAndKeepAlive(temp);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if(eventListener != null) {
                    JSONObject temp = new JSONObject();
                    setJSONObject(temp, "status", true);
                    setJSONObject(temp, "evenType", "InterruptStart");
                    setJSONObject(temp, "focusChange", focusChange);
                    eventListener.invokeAndKeepAlive(temp);
                }
            }else{
                // Any other code is passed through as FocusChange.
                if(eventListener != null) {
                    JSONObject temp = new JSONObject();
                    setJSONObject(temp, "status", true);
                    setJSONObject(temp, "evenType", "FocusChange");
                    setJSONObject(temp, "focusChange", focusChange);
                    eventListener.invokeAndKeepAlive(temp);
                }
            }
        }
    }

    private void setJSONObject(JSONObject jsonObj, String key, Object value){
        // Puts the key and value into the object; an existing key is overwritten.
        jsonObj.put(key, value);
    }

    @Override
    public void destroy() {
        // Same teardown as removeListener but with no reply. mAudioManager is set here because the
        // listener only exists after addListener has assigned it.
        if (onAudioFocusChangeListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Android 8.0
                mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
            } else {
                mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            }
        }
        this.eventListener = null;
        this.onAudioFocusChangeListener = null;
    }
}
