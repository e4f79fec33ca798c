/*
 * Connects a bridge framework to the SuperAwesome ad SDK: buildHandlerMap registers three named
 * handlers that serialize an ad, fetch a shared SAInterface or attach a listener, resolveClass
 * maps lookup names to SDK classes, and getSdkVersion reports the SDK version with a registry
 * fallback. Every handler name and class name is produced at run time by decodeXor or decodeTea,
 * and each decoder holds its own lock while it works on static scratch state. Two static counters,
 * cycleCounter and stepCounter, are moved modulo 128 by most methods. Their parity picks between
 * results in several resolveClass branches, so the answer for some names depends on the order of
 * earlier calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.superawesome.lib.samodelspace.saad.SAAd;
import tv.superawesome.lib.samodelspace.saad.SACreative;
import tv.superawesome.lib.samodelspace.saad.SACreativeFormat;
import tv.superawesome.lib.samodelspace.saad.SADetails;
import tv.superawesome.lib.samodelspace.saad.SAMedia;
import tv.superawesome.lib.samodelspace.saad.SAResponse;
import tv.superawesome.lib.samodelspace.vastad.SAVASTAd;
import tv.superawesome.lib.samodelspace.vastad.SAVASTMedia;
import tv.superawesome.sdk.publisher.SAInterface;
import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVideoActivity;
import tv.superawesome.sdk.publisher.k0_2;
import tv.superawesome.sdk.publisher.managed.SAManagedAdActivity;
import tv.superawesome.sdk.publisher.n0_2;
import tv.superawesome.sdk.publisher.videoPlayer.IVideoPlayer;
import tv.superawesome.sdk.publisher.videoPlayer.IVideoPlayerController;
import tv.superawesome.sdk.publisher.videoPlayer.IVideoPlayerControllerView;
import tv.superawesome.sdk.publisher.videoPlayer.VideoPlayerActivity;

/**
 * Overrides BridgeBase's handler map, class lookup and SDK version methods for the SuperAwesome
 * SDK.
 */
public final class SuperAwesomeBridge extends BridgeBase {

    // Rolling counters that select branches in several methods below.
    private static int cycleCounter = 1;
    private static int stepCounter = 0;
    /**
     * Only the low 32 bits take part, through the (int) cast in decodeXor, and of those only the
     * low 16 survive the char cast of each output character.
     */
    private static long xorKey = 5209044412513079143L;
    // Key words of the block decoder used by decodeTea.
    private static char teaKey1 = '\ua4e4';
    /**
     * teaKey2 and teaKey3 mix into the update of the second char of each pair, and teaKey0 and
     * teaKey1 mix into the update of the first.
     */
    private static char teaKey0 = '\u3ed5';
    private static char teaKey2 = '\u823f';
    private static char teaKey3 = '\udae9';

    public SuperAwesomeBridge(final String name) {
        super(name);
    }

    // Decodes a string by XOR-ing each character with its position and a fixed key.
    private static String decodeXor(String obfuscatedString, int initialValue) {
        // Character i becomes source[i] ^ (initialValue * i) ^ (int) xorKey, cut to 16 bits by the
        // char cast, and the product may overflow int and wrap. At i = 0 the position term is
        // zero, so the first character is changed only by xorKey. The output has the same length
        // as the input, and a null input is not allowed because source.length is read.
        char[] source = obfuscatedString != null ? obfuscatedString.toCharArray() : null;
        // The key and the loop index are static fields of StringDecoderState, so the lock stops
        // concurrent callers from overwriting each other's progress mid-string.
        synchronized (StringDecoderState.lock) {
            StringDecoderState.key = initialValue;
            char[] out = new char[source.length];
            StringDecoderState.index = 0;
            while (StringDecoderState.index < source.length) {
                out[StringDecoderState.index] = (char) (source[StringDecoderState.index] ^ (StringDecoderState.key * StringDecoderState.index) ^ (int) (xorKey));
                StringDecoderState.index = StringDecoderState.index + 1;
            }
            return new String(out);
        }
    }

    // Decodes a string two characters at a time with 16 rounds of a TEA-style block cipher.
    private static String decodeTea(String obfuscatedString, int outputLength) {
        // A null input leaves source null and the length read below fails, so callers must pass a
        // non-null string.
        char[] source = obfuscatedString != null ? obfuscatedString.toCharArray() : null;
        synchronized (FeistelDecoderState.lock) {
            char[] out = new char[source.length];
            FeistelDecoderState.index = 0;
            char[] buffer = new char[2];
            // Input is consumed in pairs and index + 1 is read each time, so the input length must
            // be even.
            while (FeistelDecoderState.index < source.length) {
                buffer[0] = source[FeistelDecoderState.index];
                buffer[1] = source[FeistelDecoderState.index + 1];
                // delta starts at 58224 and drops by 40503 after each of the 16 rounds, with char
                // arithmetic wrapping modulo 65536. Within a round the second char is updated
                // first and the first char then reads that new value, so swapping the two lines
                // changes the output.
                int delta = 58224;
                for (int i = 0; i < 16; i++) {
                    buffer[1] -= (char) (((buffer[0] + delta) ^ (buffer[0] << 4) + teaKey2) ^ ((buffer[0] >>> 5) + teaKey3));
                    buffer[0] -= (char) (((buffer[1] + delta) ^ (buffer[1] << 4) + teaKey0) ^ ((buffer[1] >>> 5) + teaKey1));
                    delta -= 40503;
                }
                out[FeistelDecoderState.index] = buffer[0];
                out[FeistelDecoderState.index + 1] = buffer[1];
                FeistelDecoderState.index = FeistelDecoderState.index + 2;
            }
            // Only the first outputLength chars are returned, which drops trailing padding left by
            // the pair blocking, so outputLength must not exceed the input length.
            return new String(out, 0, outputLength);
        }
    }

    /**
     * Returns getSharedInterface's result unchanged and moves both counters around the call. The
     * no-argument handler in buildHandlerMap reaches it.
     */
    static SAInterface fetchSharedInterface() {
        cycleCounter = (stepCounter + 35) % 128;
        SAInterface sharedInterface = getSharedInterface();
        stepCounter = (cycleCounter + 57) % 128;
        return sharedInterface;
    }

    /**
     * Returns whatever k0_2.e() gives, setting cycleCounter before the call and stepCounter after
     * it.
     */
    private static SAInterface getSharedInterface() {
        cycleCounter = (stepCounter + 91) % 128; SAInterface sharedInterface = k0_2.e(); stepCounter = (cycleCounter + 35) % 128; return sharedInterface;
    }

    /**
     * Handler entry for ad serialization. The JSON comes from toJson, with stepCounter set from
     * cycleCounter before the call and cycleCounter set from stepCounter after.
     */
    static JSONObject serializeAd(SAAd ad) {
        stepCounter = (cycleCounter + 1) % 128;
        JSONObject json = toJson(ad);
        cycleCounter = (stepCounter + 23) % 128;
        return json;
    }

    /**
     * Delegates to applyListener to install listener on target, setting stepCounter from
     * cycleCounter both before and after the call.
     */
    static void assignListener(tv.superawesome.sdk.publisher.n_2 target, SAInterface listener) {
        stepCounter = (cycleCounter + 9) % 128;
        applyListener(target, listener);
        stepCounter = (cycleCounter + 17) % 128;
    }

    /**
     * The result is the JSONObject that ad.a() returns, and the parity of cycleCounter + 73
     * selects the branch. With the starting cycleCounter of 1, x is 74, which is even and reaches
     * the return.
     */
    private static JSONObject toJson(final SAAd ad) {
        int x = cycleCounter + 73;
        stepCounter = (x % 128);
        if (x % 2 != 0) {
            ad.a();
            throw null;
        } else {
            return ad.a();
        }
    }

    /**
     * Calls target.setListener(listener), updating cycleCounter from stepCounter + 89 and
     * stepCounter from cycleCounter + 1, and the parities of those two sums are checked around the
     * call.
     */
    private static void applyListener(final tv.superawesome.sdk.publisher.n_2 target, final SAInterface listener) {
        int n = stepCounter + 89;
        cycleCounter = n % 128;
        int i = n % 2;
        target.setListener(listener); if (i == 0) { throw null; }
        int next = cycleCounter + 1;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }
    
    @Override
    final Map<String, Handler2> buildHandlerMap() {
        // Each key is an interned decoded name and each value a Handler2 that reads positional
        // arguments from the list. None of the three handlers reads the BridgeRequest. A list that
        // is too short or holds the wrong types fails with an index or cast exception.
        final Map<String, Handler2> map = new HashMap<String, Handler2>();
        final SuperAwesomeBridge superAwesomeBridge = this;
        // Expects an SAAd at index 0 and returns its JSON via serializeAd.
        map.put(decodeTea("", 13 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(), new Handler2() {
            @Override
            public final Object handle(final List<Object> list, final BridgeRequest bridgeRequest) {
                return serializeAd((SAAd)list.get(0));
            }
        });
        // Ignores its arguments and returns the shared SAInterface from fetchSharedInterface.
        map.put(decodeXor("", 39857 + TextUtils.getCapsMode("", 0, 0)).intern(), new Handler2() {
            @Override
            public final Object handle(final List<Object> list, final BridgeRequest bridgeRequest) {
                return fetchSharedInterface();
            }
        });
        // Expects the target object at index 0 and the SAInterface at index 1, and returns null
        // because only the listener assignment matters.
        map.put(decodeTea("", 17 + (ViewConfiguration.getLongPressTimeout() >> 16)).intern(), new Handler2() {
            @Override
            public final Object handle(final List<Object> list, final BridgeRequest bridgeRequest) {
                assignListener((tv.superawesome.sdk.publisher.n_2)list.get(0), (SAInterface)list.get(1));
                return null;
            }
        });
        // The counter is moved once after all three handlers are registered, not once per handler.
        stepCounter = (cycleCounter + 25) % 128;
        return map;
    }

    @Override
    public final String getSdkVersion() {
        cycleCounter = (stepCounter + 115) % 128;
        String superawesomeSdkVersion;
        // Throwable, not only Exception, is caught, so linkage errors from a missing or different
        // SDK build reach the registry fallback instead of escaping.
        try {
            superawesomeSdkVersion = tv.superawesome.sdk.publisher.y_2.b();
        }
        catch (Throwable t) {
            // The fallback asks ServiceHub's registry for a value tied to the y_2 class and a
            // decoded name. On this path stepCounter is not updated after the call.
            return ServiceHub.getInstance().getRegistry().lookup(tv.superawesome.sdk.publisher.y_2.class, decodeTea("", (ViewConfiguration.getKeyRepeatDelay() >> 16) + 12).intern());
        }
        stepCounter = (cycleCounter + 23) % 128;
        return superawesomeSdkVersion;
    }

    @Override
    final Class resolveClass(final String s) {
        // The switch on hashCode narrows the input to one candidate and equals confirms it, so
        // another string with the same hash still gets null. Any unmatched name also gives null.
        switch (s.hashCode()) {
            case 2044807796: {
                if (s.equals(decodeXor("", 24612 + TextUtils.lastIndexOf("", '0', 0, 0)).intern())) {
                    return SACreativeFormat.class;
                }
                return null;
            }
            case 102107741: {
                if (s.equals(decodeTea("", 16 - View.combineMeasuredStates(0, 0)).intern())) {
                    // Worked example: with stepCounter at 0, cycleCounter becomes 3, which is odd,
                    // so SAInterstitialAd is returned, while an even value would give k0_2.
                    cycleCounter = (stepCounter + 3) % 128;
                    if (cycleCounter % 2 == 0) {
                        return k0_2.class;
                    }
                    return SAInterstitialAd.class;
                }
                return null;
            }
            case -1711491530: {
                if (s.equals(decodeTea("", 7 - (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                    return SAMedia.class;
                }
                return null;
            }
            case -258874416: {
                if (s.equals(decodeXor("", 58044 + TextUtils.lastIndexOf("", '0', 0)).intern())) {
                    return k0_2.class;
                }
                return null;
            }
            case 562364207: {
                if (s.equals(decodeXor("", 58013 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                    // When the new cycleCounter is even this name resolves to null rather than
                    // IVideoPlayerController, so the result depends on earlier counter updates.
                    cycleCounter = (stepCounter + 119) % 128;
                    if (cycleCounter % 2 != 0) {
                        return IVideoPlayerController.class;
                    }
                    return null;
                }
                return null;
            }
            case 846064660: {
                if (s.equals(decodeTea("", 10 + TextUtils.indexOf("", '0', 0, 0)).intern())) {
                    // The same pattern with stepCounter: odd gives null and even gives SADetails.
                    stepCounter = (cycleCounter + 55) % 128;
                    if (stepCounter % 2 != 0) {
                        return null;
                    }
                    return SADetails.class;
                }
                return null;
            }
            case -877887884: {
                if (s.equals(decodeXor("", 43067 + View.MeasureSpec.getMode(0)).intern())) {
                    return IVideoPlayerControllerView.class;
                }
                return null;
            }
            case 511814123: {
                if (s.equals(decodeTea("", 8 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())) {
                    return k9.d_2.class;
                }
                return null;
            }
            case -1292741795: {
                if (s.equals(decodeXor("", 50273 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                    // The counter update here does not affect the result, which is always SAVASTAd
                    // for this name.
                    stepCounter = (cycleCounter + 69) % 128;
                    return SAVASTAd.class;
                }
                return null;
            }
            case 690451442: {
                if (s.equals(decodeXor("", 31337 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    return tv.superawesome.sdk.publisher.managed.a_2.a_3.class;
                }
                return null;
            }
            case 347965699: {
                if (s.equals(decodeTea("", 29 - android.os.Process.getGidForName("")).intern())) {
                    return IVideoPlayerController.Listener.class;
                }
                return null;
            }
            case 1179812605: {
                if (s.equals(decodeTea("", 46 - KeyEvent.normalizeMetaState(0)).intern())) {
                    return SAInterstitialAd.class;
                }
                return null;
            }
            case -1305374924: {
                // The nested ternary reduces the clock reading to -1, 0 or 1, and that value
                // adjusts the decoded length by one.
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                if (s.equals(decodeTea("", 58 - (currentThreadTimeMillis < -1L ? -1 : ((currentThreadTimeMillis == -1L) ? 0 : 1))).intern())) {
                    return SAManagedAdActivity.class;
                }
                return null;
            }
            case 2537233: {
                if (s.equals(decodeXor("", 52937 - KeyEvent.keyCodeFromString("")).intern())) {
                    return SAAd.class;
                }
                return null;
            }
            case 2057982119: {
                if (s.equals(decodeTea("", 11 + (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                    return k9.c_2.class;
                }
                return null;
            }
            case 1635726011: {
                if (s.equals(decodeXor("", 3499 - TextUtils.getOffsetAfter("", 0)).intern())) {
                    // Parity again selects the class: even gives k0_2 and odd gives n0_2.
                    cycleCounter = (stepCounter + 115) % 128;
                    if (cycleCounter % 2 == 0) {
                        return k0_2.class;
                    }
                    return n0_2.class;
                }
                return null;
            }
            case 1233891357: {
                if (s.equals(decodeXor("", 30089 + Color.blue(0)).intern())) {
                    return SACreative.class;
                }
                return null;
            }
            case 1852615901: {
                if (s.equals(decodeTea("", 10 - KeyEvent.keyCodeFromString("")).intern())) {
                    cycleCounter = (stepCounter + 3) % 128;
                    return tv.superawesome.sdk.publisher.n_2.class;
                }
                return null;
            }
            case -279114759: {
                if (s.equals(decodeTea("", 61 + (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern())) {
                    return VideoPlayerActivity.class;
                }
                return null;
            }
            case -844831949: {
                if (s.equals(decodeXor("", 46957 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern())) {
                    return IVideoPlayer.class;
                }
                return null;
            }
            case -1788589794: {
                if (s.equals(decodeXor("", 28703 + TextUtils.getCapsMode("", 0, 0)).intern())) {
                    return tv.superawesome.sdk.publisher.managed.a_2.class;
                }
                return null;
            }
            case 912139882: {
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                // Elapsed CPU time is reduced to its sign for the length, and the later parity of
                // stepCounter chooses between null and SAVASTMedia.
                if (s.equals(decodeTea("", 10 + (elapsedCpuTime < 0L ? -1 : ((elapsedCpuTime == 0L) ? 0 : 1))).intern())) {
                    stepCounter = (cycleCounter + 111) % 128;
                    if (stepCounter % 2 != 0) {
                        return null;
                    }
                    return SAVASTMedia.class;
                }
                return null;
            }
            case 816054202: {
                if (s.equals(decodeTea("", 15 + View.getDefaultSize(0, 0)).intern())) {
                    return tv.superawesome.sdk.publisher.managed.b_2.class;
                }
                return null;
            }
            case -983382056: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                if (s.equals(decodeTea("", 22 - (currentThreadTimeMillis < -1L ? -1 : ((currentThreadTimeMillis == -1L) ? 0 : 1))).intern())) {
                    stepCounter = (cycleCounter + 7) % 128;
                    return tv.superawesome.sdk.publisher.videoPlayer.d_2.class;
                }
                return null;
            }
            case 1067523235: {
                if (s.equals(decodeXor("", 6007 + (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    return SAManagedAdActivity.class;
                }
                return null;
            }
            case 1968274797: {
                long uptimeMillis = SystemClock.uptimeMillis();
                // The sign of uptimeMillis shifts the key by one before decoding.
                if (s.equals(decodeXor("", 16478 - (uptimeMillis < 0L ? -1 : ((uptimeMillis == 0L) ? 0 : 1))).intern())) {
                    stepCounter = (cycleCounter + 57) % 128;
                    return tv.superawesome.sdk.publisher.a_2.class;
                }
                return null;
            }
            case -1855458488: {
                if (s.equals(decodeXor("", 20509 + (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                    return IVideoPlayerControllerView.Listener.class;
                }
                return null;
            }
            case -499959157: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                if (s.equals(decodeTea("", 10 + (currentThreadTimeMillis < -1L ? -1 : ((currentThreadTimeMillis == -1L) ? 0 : 1))).intern())) {
                    return SAInterface.class;
                }
                return null;
            }
            case -1718372116: {
                if (s.equals(decodeXor("", 41399 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern())) {
                    stepCounter = (cycleCounter + 65) % 128;
                    return tv.superawesome.sdk.publisher.p_2.class;
                }
                return null;
            }
            case -1246480821: {
                if (s.equals(decodeTea("", Drawable.resolveOpacity(0, 0) + 19).intern())) {
                    return VideoPlayerActivity.class;
                }
                return null;
            }
            case -926853969: {
                if (s.equals(decodeTea("", 10 - (ViewConfiguration.getLongPressTimeout() >> 16)).intern())) {
                    return SAResponse.class;
                }
                return null;
            }
            case 947295484: {
                if (s.equals(decodeTea("", 16 + (byte)KeyEvent.getModifierMetaStateMask()).intern())) {
                    // A match breaks out of the switch to the shared SAVideoActivity return at the
                    // end, instead of returning inside the case.
                    break;
                }
                return null;
            }
            case -1959951430: {
                if (s.equals(decodeTea("", 26 - TextUtils.lastIndexOf("", '0')).intern())) {
                    return o9.a_2.class;
                }
                return null;
            }
            case 1976248583: {
                if (s.equals(decodeXor("", 53161 - TextUtils.indexOf("", "", 0, 0)).intern())) {
                    return IVideoPlayer.Listener.class;
                }
                return null;
            }
            case 1864912441: {
                if (s.equals(decodeTea("", 15 - Color.blue(0)).intern())) {
                    return tv.superawesome.sdk.publisher.managed.d_2.class;
                }
                return null;
            }
            case 1888267954: {
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (s.equals(decodeXor("", 12940 + (elapsedCpuTime < 0L ? -1 : ((elapsedCpuTime == 0L) ? 0 : 1))).intern())) {
                    // This is a second name that leads to SAVideoActivity through the same break.
                    break;
                }
                return null;
            }
            default: {
                return null;
            }
        }
        // Reached only by the two break cases, because every other path has already returned.
        return SAVideoActivity.class;
    }
}
