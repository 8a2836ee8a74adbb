/*
 * Adapts many unrelated callback and helper interfaces through one class. The int `kind` chosen by
 * the constructor picks behaviour in the switching methods, and `target` holds the wrapped object
 * that each method casts to the type it expects. Constructors pair each kind with a matching
 * target, such as a StringBuffer, a latch, a nested adapter, a camera wrapper or an XML parser
 * factory. Calling a method on an adapter built for a different purpose therefore fails with
 * ClassCastException.
 */
package app.compat;

import Z3.J0_2;
import Z3.O0_2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.MenuItem;

import app.widget.W4_2;
import app.widget.y4_2;

import java.io.IOException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.tasks.A0_2;

import kotlin.Unit;

public class CompatAdapter implements CodePointFilter, l1.p_2, g3.b_2, h2.m_2,
        k.e0_2, j1.d_2, j.o_2, k.y_2, C5.d_2, H.c_2 {
    /**
     * Set once by the constructor and read by the switches in a, f and toString. Kinds seen here
     * include 1 (text buffer), 5, 7, 8, 15, 18, 25, 27 and 29.
     */
    public final int kind;
    /**
     * Public and mutable, and its runtime type depends on which constructor built the adapter.
     */
    public Object target;

    /**
     * Leaves target null, so it must be assigned through the public field before any method that
     * casts it is called.
     */
    public CompatAdapter(int defaultImpl, boolean doLeft) {
        kind = defaultImpl;
    }

    /**
     * Matches raw key codes 48–57, 35 and 42. For example, 53 gives true and 65 gives false.
     */
    public static boolean isDtmfKey(int keyCode) {
        return keyCode >= 48 && keyCode <= 57 // 0 .. 9
                || keyCode == 35 // #
                || keyCode == 42; // *
    }

    /**
     * Releases the same one-count latch as a() does for kind 7, so waiters wake on success and on
     * failure alike.
     */
    @Override
    public void F(Exception e) {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public void a(Object result) {
        // Kind 6 expects target to be another adapter whose target is a g3.c_2. Every branch casts
        // result to Void, so a non-null result of another type throws.
        switch (kind) {
            case 6: {
                Void value = (Void) result;
                CompatAdapter temp = (CompatAdapter) target;
                ((g3.c_2) temp.target).a.i();
            }
            break;
            case 7: {
                ((CountDownLatch) target).countDown();
            }
            break;
            case 25: {
                Void unused = (Void) result;
            }
            break;
            default: {
                Void unused = (Void) result;
            }
        }
    }

    @Override
    public void b(j.i_2 item, boolean checked) {
        // Runs before the forwarding below, so the nested object is told c(false) even when no
        // listener u is set.
        if (item instanceof j.t_2) {
            ((j.t_2) item).v.j().c(false);
        }
        k.i_2 source = (k.i_2) target;
        j.o_2 m = source.u;
        if (m != null) {
            m.b(item, checked);
        }
    }

    /**
     * Hands the value to the consumer in target and returns Unit.INSTANCE, the result that Kotlin
     * suspend-style callers expect.
     */
    @Override
    public Object c(Object value, h5.b_2 continuation) {
        ((s0.a_2) target).accept(value);
        return Unit.INSTANCE;
    }

    @Override
    public void d(j.i_2 itemInterface, j.j_2 item) {
        j.f_2 source = (j.f_2) target;

        Handler h = source.v;
        // A null token clears every pending callback and message on this handler, including those
        // posted for other items.
        h.removeCallbacksAndMessages(null);

        j.e_2 info;
        ArrayList<j.e_2> items = source.x;
        int j = 0;
        int count = items.size();
        // Looks for the entry whose b is the same object as itemInterface, compared by identity. j
        // ends at the match, or -1 when none matches.
        for (; ; j++) {
            if (j == count) {
                j = -1;
                break;
            }
            info = items.get(j);
            if (itemInterface == info.b) {
                break;
            }
        }

        info = null;

        // Post the update for the entry that follows the matching one.
        if (j != -1) {
            // Takes the entry after the match. If the match is last (for example j=2 of 3), info
            // stays null and the post still goes out with null.
            j++;
            if (j < items.size()) {
                info = items.get(j);
            }
            // Uses itemInterface as the token, so h() can cancel this post. It runs 200 ms later
            // on the uptime clock, which does not advance in deep sleep.
            h.postAtTime(new H0.r_2(this,
                            info, item, itemInterface, 3),
                    itemInterface,
                    SystemClock.uptimeMillis() + 200L);
        }
    }

    @Override
    public void h(j.i_2 selectedInterface,
                  MenuItem selectedMenuItem) {

        j.f_2 source = (j.f_2) target;
        Handler h = source.v;
        // Cancels only the delayed update that d posted with this item as its token.
        h.removeCallbacksAndMessages(selectedInterface);
    }

    @Override
    public boolean j(j.i_2 menuItemInterface) {

        j.i_2 newItem = menuItemInterface;
        k.i_2 source = (k.i_2) target;

        // The item already held in source.s is never forwarded and yields false.
        if (newItem == source.s) {
            return false;
        }

        j.t_2 item = (j.t_2) newItem;
        // Dereferencing w makes a null w throw NullPointerException before the listener is asked.
        // A non-j.t_2 item already fails at the cast.
        item.w.getClass();
        j.o_2 m = source.u;
        if (m != null) {
            return m.j(newItem);
        }
        return false;
    }

    @Override
    public void i(int state) {

    }

    @Override
    public void k(int progress) {

    }

    /**
     * Relies on the kind-5 layout, in which target is a kind-8 adapter whose target is a g3.f_2.
     */
    public void complete() {
        ((g3.f_2) ((CompatAdapter) target).target).j(null);
    }

    @Override
    public boolean e(int targetCp) {
        // Accepts only the Unicode range 0..0x10FFFF.
        if (targetCp < 0 || targetCp > 0x10ffff) {
            throw new IllegalArgumentException("Codepoint out of bounds");
        }
        // Keeps the top 8 bits of the looked-up value and splits them into the upper six bits and
        // the low two. For example, 0x2D gives 11 and 1.
        int packed = J0_2.i.b(targetCp, 0) >>> 24;
        f4.S_2 other = f4.S_2.a(packed >> 2, packed & 3, 0, 0);
        f4.S_2 none = VersionConstants.NONE;
        char[] table = O0_2.a;
        if (other != none) {
            f4.S_2 thisCategory = (f4.S_2) target;
            int otherValue = other.q;
            int thisValue = thisCategory.q;
            // unsigned comparison of the two packed values
            int diff = (otherValue >>> 1) - (thisValue >>> 1);
            // Returns true when the looked-up value orders at or below the one in target. A NONE
            // result always yields false.
            if ((diff == 0 ? (otherValue & 1) - (thisValue & 1) : diff) <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void f(Throwable throwable) {
        // Kind 25 ends a failed session open. Under caller.a it calls d.p(), and only for states
        // 4–6 that were not cancelled does it log and call e(). Every other kind unregisters a
        // session.
        switch (kind) {
            case 25: {
                q.i0_2 caller = (q.i0_2) target;
                synchronized (caller.a) {
                    caller.d.p();
                    int state = app.tasks.A_2.k(caller.j);
                    if ((state == 4 || state == 5 || state == 6)
                            && !(throwable instanceof CancellationException)) {
                        W4_2.j("CaptureSession", "Opening session with fail "
                                .concat(app.tasks.A_2.m(caller.j)), throwable);
                        caller.e();
                    }
                }
            }
            break;
            default: {
                q.J0_2 mSession = (q.J0_2) target;
                synchronized (mSession.a) {
                    if (mSession.k != null) {
                        // Each listener's b() runs once, and nulling the list under the lock keeps
                        // a later failure from notifying them again.
                        for (D.e0_2 listener : (List<D.e0_2>) mSession.k) {
                            listener.b();
                        }

                        mSession.k = null;
                    }
                }
                mSession.u.g();
                A0_2 registry = mSession.b;
                registry.i(mSession);
                // The session is removed from the registry's set under the registry's own lock,
                // after i() has run.
                synchronized (registry.b) {
                    ((LinkedHashSet) registry.e).remove(mSession);
                }
            }
        }
    }

    public int codePointAt(int index) {
        StringBuffer sb = (StringBuffer) target;
        if ((index < 0) || (index >= sb.length())) {
            throw new StringIndexOutOfBoundsException(index);
        }
        char current = sb.charAt(index);
        if ((current & ~0x7ff) == 0xd800) { // any surrogate
            if (current <= '\udbff') { // lead surrogate: pair with the next char
                int next = index + 1;
                if (sb.length() != next) {
                    char trailingSurrogate = sb.charAt(next);
                    if (Utf16Support.isTrailSurrogate(trailingSurrogate)) {
                        return Character.toCodePoint(current, trailingSurrogate);
                    }
                }
            } else { // trail surrogate: pair with the previous char
                int previous = index - 1;
                if (previous >= 0) {
                    char leadingSurrogate = sb.charAt(previous);
                    if (Utf16Support.isLeadSurrogate(leadingSurrogate)) {
                        return Character.toCodePoint(leadingSurrogate, current);
                    }
                }
            }
        }
        return current;
    }

    /**
     * Copies start..end-1 and inserts the copy at targetOffset. For example, "abcd" with (0, 2, 4)
     * becomes "abcdab". If end < start, creating the array throws NegativeArraySizeException.
     */
    public void moveRange(int start, int end,
                          int targetOffset) {
        StringBuffer sb = (StringBuffer) target;
        // An empty range inside the buffer returns before anything is touched.
        if ((start == end) && (start >= 0 && start <= sb.length()))
            return;

        int length = end - start;
        char[] temp = new char[length];
        if (start != end) {
            sb.getChars(start, end, temp, 0);
        }
        sb.delete(targetOffset, targetOffset);
        sb.insert(targetOffset, temp, 0, length);
    }

    public KeyListener wrapKeyListener(
            KeyListener keyListener) {
        // Leaves NumberKeyListener and existing B0.e_2 instances unwrapped and returns null for
        // null. Every other listener is wrapped in a new B0.e_2.
        if (keyListener instanceof NumberKeyListener) {
            return keyListener;

        }

        ((A1.c_2) ((A4.b_2) target).r).getClass();

        if (keyListener instanceof B0.e_2) {
            // Already wrapped.
            return keyListener;
        }

        if (keyListener == null) {
            return null;
        }

        return (keyListener instanceof NumberKeyListener)
                ? keyListener
                : new B0.e_2(keyListener);
    }

    /**
     * Scans from pos up to end (exclusive) and stops at the first rejected char. For example,
     * start 2 with chars 2–3 accepted and char 4 rejected sets pos to 4 and returns
     * substring(2,4).
     */
    public String parseDigits(String text, ParsePosition pos, int end) {
        int start = pos.getIndex();
        int i;
        for (i = start; i < end; i++) {
            char c = text.charAt(i);
            // the first character is checked against property 16, every one against property 15
            if ((i == start && !d4.a_2.i(c, 16))
                    || !d4.a_2.i(c, 15)) break;
        }
        // When nothing matches, pos is left unchanged and null signals that no digits were found.
        if (i == start) {
            return null;
        }
        pos.setIndex(i);
        return text.substring(start, i);
    }

    public void replaceText(int startOffset, String newText,
                            int endOffset) {
        StringBuffer sb = (StringBuffer) target;
        sb.replace(startOffset, endOffset, newText);
    }

    public void setEmojiEnabled(boolean enabled) {

        // Does nothing when the flag already matches. Otherwise it first drops any pending init
        // callback from the registry under its write lock, then runs the setup in B0.i_2.a only
        // when enabling.
        B0.i_2 builder = (B0.i_2) ((A1.c_2) ((A4.b_2) target).r).s;
        if (builder.s != enabled) {
            if (builder.r != null) {
                // Unregister the pending init callback.
                z0.i_2 registry = z0.i_2.a();
                B0.h callback = builder.r;
                y4_2.e(callback, "initCallback cannot be null");
                ReentrantReadWriteLock lock = registry.a;
                lock.writeLock().lock();
                try {
                    registry.b.remove(callback);
                } finally {
                    lock.writeLock().unlock();
                }
            }
            builder.s = enabled;
            if (enabled) {
                B0.i_2.a(builder.q, z0.i_2.a().b());
            }
        }
    }

    public void setPaymentEnabled(boolean enabled) {
        WebSettingsBoundaryInterface i = (WebSettingsBoundaryInterface) target;
        i.setPaymentRequestEnabled(enabled);
    }

    @Override
    public String[] g() {
        WebViewProviderFactoryBoundaryInterface f =
                (WebViewProviderFactoryBoundaryInterface) target;
        return f.getSupportedFeatures();
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        WebViewProviderFactoryBoundaryInterface f =
                (WebViewProviderFactoryBoundaryInterface) target;
        // Passes the raw object from the factory, together with the wanted interface class, to
        // S5.a_2.a and casts the result.
        return (StaticsBoundaryInterface)
                S5.a_2.a(
                        StaticsBoundaryInterface.class,
                        f.getStatics());
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        WebViewProviderFactoryBoundaryInterface f =
                (WebViewProviderFactoryBoundaryInterface)
                        target;
        return (WebkitToCompatConverterBoundaryInterface)
                S5.a_2.a(
                        WebkitToCompatConverterBoundaryInterface.class,
                        f.getWebkitToCompatConverter());
    }

    @Override
    public String toString() {
        // Kind 1 returns the buffer's current text, which reflects earlier moveRange and
        // replaceText edits.
        switch (kind) {
            case 1: { // string buffer
                StringBuffer sb = (StringBuffer) target;
                return sb.toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    @Override
    public Object z(Uri src, P0.j_2 inputStream) throws IOException {

        try {
            // Builds a fresh parser for each call from the factory created by the default
            // constructor branch. The null encoding leaves detection to the parser.
            XmlPullParser parser = ((XmlPullParserFactory) target).newPullParser();
            parser.setInput(inputStream, null);
            g1.h xmlHandler = new g1.h(src.toString());
            g1.c_2 convertibleXml = (g1.c_2)
                    xmlHandler.e(parser);
            return convertibleXml;
        } catch (XmlPullParserException e) {
            // An IOException wrapped by the parser is rethrown unwrapped, and other parse errors
            // go through K0.I_2.b.
            if (e.getDetail() instanceof IOException) {
                throw (IOException) e.getDetail();
            } else {
                throw K0.I_2.b(e, null);
            }
        }
    }

    public CompatAdapter(Object obj, int adapterKind) {

        kind = adapterKind;
        target = obj;
    }

    /**
     * Copies v into a new buffer, so later edits do not touch the caller's string.
     */
    public CompatAdapter(String v) {

        kind = 1;

        target = new StringBuffer(v);
    }

    public CompatAdapter(CameraCaptureSession instance, Handler h) {
        kind = 27;
        int android9 = 28;
        int version_android = Build.VERSION.SDK_INT;

        // API level 28 and newer use r.g_2 directly. Older levels route calls through the
        // handler-based r.h.
        if (version_android >= android9) {
            target = new r.g_2(instance, null);
        } else {
            r.h s = new r.h(h);
            target = new q0.a_2(instance, s);
        }
    }

    public CompatAdapter(k.m_2 instance) {
        // Its A4.b_2 target is what wrapKeyListener and setEmojiEnabled read through r.
        kind = 18;
        target = new A4.b_2(instance);
    }

    public CompatAdapter(CameraDevice instance, Handler h) {

        kind = 29;
        int android9 = 28;

        int version_android = Build.VERSION.SDK_INT;

        if (version_android >= android9) {
            // Only the API 28+ branch rejects a null device up front.
            target = new r.m_2(Objects.requireNonNull(instance), null);
        } else {
            r.n_2 n = new r.n_2(h);
            target = new r.l_2(instance, n);
        }
    }

    public CompatAdapter(int adapterType) {

        kind = adapterType;

        // Kind 5 nests a kind-8 adapter, which gives complete() its chain. Kind 7's latch opens
        // after one a() or F() call. Any unlisted kind gets an XmlPullParserFactory for z(), and a
        // creation failure becomes a RuntimeException.
        switch (adapterType) {
            case 15: {
                target = new L2.g_2(11);
            }
            break;
            case 7: {
                target = new CountDownLatch(1);
            }
            break;
            case 5: {
                target = new CompatAdapter(8);
            }
            break;
            case 8: {
                target = new g3.f_2();
            }
            break;
            default: {
                try {
                    target = XmlPullParserFactory.newInstance();
                } catch (XmlPullParserException e) {
                    throw new RuntimeException("Couldn't create "
                            + "XmlPullParserFactory instance", e);
                }
            }
            break;
        }
    }
}
