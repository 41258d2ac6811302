/*
 * Keeps one kind code and two untyped slots, primary and secondary, and reuses the same class for
 * unrelated roles. Each constructor picks the kind and fills the slots for one role, and each
 * method casts the slots back on the assumption that the matching constructor was used; on an
 * instance built for another role, a method fails with a ClassCastException at its first cast. The
 * roles here include a fragment lifecycle dispatcher that forwards events to a parent fragment
 * manager, a snap-view scan over child positions, a window-insets listener that reduces insets
 * across a pager's children, and action-mode and font-result callbacks. Other roles upload and
 * prune dated log files through RPC service proxies, and check a downloaded zip against an
 * expected digest before moving the unpacked directory into place.
 */
package braravel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alipay.android.phone.mrpc.core.ab;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.byazt.gd.bv;
import com.byazt.zi.n_2;
import com.ss.android.downloadlib.activity.TTDelegateActivity;

import i3.f_2;
import i3.g_2;

import i6.e_2;

import j6.c_2;

import j9.t_2;
import j9.u_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import k.l_2;
import k.s_2;

import l8.b0_2;
import l8.v_2;

import n1.a0_2;
import n1.z_2;

import o0.f0;
import o0.i1_2;
import o0.k0_2;
import o0.l1_2;
import o0.o_2;

import org.json.JSONException;
import org.json.JSONObject;

import s2.i_2;

import s8.d_2;

import w.j_2;

import y8.h_2;

import z2.b_2;

/**
 * Each of the four interfaces is served by only some kinds: b() and getSource() by kind 18,
 * c(View, l1_2) by kind 16, the no-argument v() and v(String) by kind 12, and d() and a() by kinds
 * 6 and 7.
 */
public final class LocalWebPayHolder implements c_2, bv, o_2, u_2 {

    // Selects which of the merged roles this instance plays.
    public final int kind;

    public static LocalWebPayHolder instance = null;
    public static DataReportResult reportResult = null;

    /**
     * The slots are public and non-final, so static helpers such as uploadLogFiles read them
     * directly, and callers may store values of types no constructor here sets, such as a File.
     */
    public Object primary;
    public Object secondary;

    /**
     * Sets only the kind; both slots stay null until a caller assigns them.
     */
    public LocalWebPayHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 3 has two forms: this one keeps the Animation in primary and leaves secondary null,
     * while the Animator constructor does the reverse, so the non-null slot tells which form an
     * instance holds.
     */
    public LocalWebPayHolder(Animation animation) {
        kind = 3;
        this.primary = animation;
        this.secondary = null;
    }

    /**
     * The cast to byte[] happens here, so a non-array argument fails at construction instead of
     * later in a().
     */
    public LocalWebPayHolder(Object obj, String data) {
        kind = 7;
        primary = data;
        secondary = (byte[]) obj;
    }

    /**
     * The kind comes from the caller and the boolean is not stored; data goes to primary and obj
     * to secondary.
     */
    public LocalWebPayHolder(Object data, Object obj, int i, boolean z) {
        kind = i;
        primary = data;
        secondary = obj;
    }

    /**
     * A copy-on-write list lets the dispatch methods iterate over a snapshot while other threads
     * add or remove entries.
     */
    public LocalWebPayHolder(FragmentManager manager) {
        kind = 4;
        primary = manager;
        secondary = new CopyOnWriteArrayList();
    }

    /**
     * The argument order is the reverse of the four-argument constructor: obj ends up in primary
     * and data in secondary.
     */
    public LocalWebPayHolder(Object data, int i, Object obj) {
        kind = i;
        primary = obj;
        secondary = data;
    }

    /**
     * The z_2 instance is created once with a set to 0, then reused and overwritten on every
     * findSnapView call.
     */
    public LocalWebPayHolder(a0_2 helper) {
        kind = 10;
        primary = helper;
        z_2 flags = new z_2();
        flags.a = 0;
        this.secondary = flags;
    }

    /**
     * The Animator is wrapped in a new AnimatorSet that plays it; primary stays null, marking this
     * as the Animator form of kind 3.
     */
    public LocalWebPayHolder(Animator animator) {
        kind = 3;
        this.primary = null;
        AnimatorSet animatorSet = new AnimatorSet();
        this.secondary = animatorSet;
        animatorSet.play(animator);
    }

    /**
     * The activity is held weakly, so this holder does not keep it alive; both v() methods may
     * therefore pass null once it is collected.
     */
    public LocalWebPayHolder(TTDelegateActivity activity, String title) {
        kind = 12;
        this.secondary = title;
        this.primary = new WeakReference(activity);
    }

    /**
     * Kind 1 pairs a lock with an insertion-ordered map; no method shown here reads either slot
     * for this kind.
     */
    public LocalWebPayHolder() {
        kind = 1;
        primary = new ReentrantLock();
        secondary = new LinkedHashMap();
    }

    @Override
    public final t_2 b() {
        // Returns the y8.g_2 built by the kind 18 constructor.
        return (y8.g_2) primary;
    }

    @Override
    public final j9.v_2 getSource() {
        // Returns the h_2 built by the kind 18 constructor.
        return (h_2) secondary;
    }

    @Override
    public final String d() {
        // Both branches return primary as a String, so kind 6 and every other kind behave the same
        // here.
        switch (kind) {
            case 6:
                return (String) primary;
            default:
                return (String) primary;
        }
    }

    @Override
    public final Object a(e_2 continuation) {
        // For kind 6 the work goes to v_2.o with d_2.c, a new j6.d_2 bound to this holder, and the
        // caller's continuation, and whatever that call returns is passed back. Every other kind
        // returns secondary as a byte array, which fits the kind 7 constructor.
        switch (kind) {
            case 6:
                s8.e_2 dispatcher = b0_2.a;
                return v_2.o(d_2.c, new j6.d_2(this, null), continuation);
            default:
                return (byte[]) secondary;
        }
    }

    public LocalWebPayHolder(y8.i_2 parent) {
        kind = 18;
        // Both slots wrap the same parent: primary gets the b() result of parent.c.f(), and
        // secondary gets its getSource() result together with -1L.
        this.primary = new y8.g_2(parent, parent.c.f().b());
        this.secondary = new h_2(parent, parent.c.f().getSource(), -1L);
    }

    public LocalWebPayHolder(ViewPager viewPager) {
        kind = 16;
        this.secondary = viewPager;
        // The Rect is allocated once and overwritten on every c(...) call.
        primary = new Rect();
    }

    @Override
    public l1_2 c(View v, l1_2 originalInsets) {
        ViewGroup pager = (ViewPager) this.secondary;
        l1_2 platformWindowInsets = f0.d(v, originalInsets);
        i1_2 platformInsets = platformWindowInsets.a;
        i1_2 insetsCopy = platformWindowInsets.a;
        if (platformInsets.m()) {
            return platformWindowInsets;
        }
        // The shared Rect is mutated in place, so calls on one instance must not overlap.
        Rect rect = (Rect) primary;
        rect.left = insetsCopy.k().a;
        rect.top = platformWindowInsets.b();
        rect.right = insetsCopy.k().c;
        rect.bottom = platformWindowInsets.a();
        int childCount = pager.getChildCount();
        // Every child gets the same pager-level insets, so one child cannot change what the next
        // child receives; only the running minimum carries over.
        for (int i = 0; i < childCount; i++) {
            l1_2 childWindowInsets = f0.b(pager.getChildAt(i), platformWindowInsets);
            i1_2 insets2 = childWindowInsets.a;
            rect.left = Math.min(insets2.k().a, rect.left);
            rect.top = Math.min(childWindowInsets.b(), rect.top);
            rect.right = Math.min(insets2.k().c, rect.right);
            rect.bottom = Math.min(childWindowInsets.a(), rect.bottom);
        }
        return platformWindowInsets.c(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public final void v() {
        // The title string from secondary goes to n_2 first, and only then is the activity from
        // the weak reference, possibly null, handed to s_2.
        n_2.v((String) secondary);
        com.byazt.wx.s_2.v((Activity) ((WeakReference) primary).get());
    }

    @Override
    public final void v(String s) {
        // Same order as v(), with the extra string forwarded alongside the title.
        n_2.v((String) secondary, s);
        com.byazt.wx.s_2.v((Activity) ((WeakReference) primary).get());
    }

    public void dispatchOnFragmentActivityCreated(Fragment f, boolean z) {
        // The manager's x field is read as the parent fragment; when it is non-null, the event
        // goes up through that parent manager's n field with true. The listener list is then
        // checked: an empty list returns normally, a null first element throws
        // NullPointerException through throw null whatever z is, and any other first element
        // throws ClassCastException. So the method returns normally only when the list is empty.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentActivityCreated(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentAttached(Fragment f, boolean z) {
        // Same parent forwarding and list check as dispatchOnFragmentActivityCreated, for the
        // attach event.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentAttached(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentCreated(Fragment f, boolean z) {
        // Same pattern for the create event; the boolean sent to the parent is always true, not z.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentCreated(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentDestroyed(Fragment f, boolean z) {
        // Same pattern for the destroy event.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentDestroyed(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentDetached(Fragment f, boolean z) {
        // Same pattern for the detach event.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentDetached(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentPaused(Fragment f, boolean z) {
        // Same pattern for the pause event.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentPaused(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentPreAttached(Fragment f, boolean z) {
        // Reads the manager's v.b value into a local before forwarding; the forwarding and list
        // check match the other dispatch methods.
        b8.i_2.e(f, "f");
        FragmentManager fragmentManager = (FragmentManager) primary;
        FragmentActivity activity = fragmentManager.v.b;
        Fragment parentFragment = fragmentManager.x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentPreAttached(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentPreCreated(Fragment f, boolean z) {
        // Same pattern for the pre-create event.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentPreCreated(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentResumed(Fragment f, boolean z) {
        // Like dispatchOnFragmentPreAttached, this reads v.b first, then forwards the resume event
        // to the parent.
        b8.i_2.e(f, "f");
        FragmentManager fragmentManager = (FragmentManager) primary;
        FragmentActivity activity = fragmentManager.v.b;
        Fragment parentFragment = fragmentManager.x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentResumed(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentSaveInstanceState(Fragment f, Bundle bundle, boolean z) {
        // The bundle goes to the parent manager as it is received, without being copied.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentSaveInstanceState(f, bundle, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentStarted(Fragment f, boolean z) {
        // Same pattern for the start event.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentStarted(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentStopped(Fragment f, boolean z) {
        // Same pattern for the stop event.
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentStopped(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public void dispatchOnFragmentViewCreated(Fragment f, View view, boolean z) {
        // Besides the fragment, the view is also passed to b8.i_2.e, with the label "v", before
        // anything is forwarded.
        b8.i_2.e(f, "f");
        b8.i_2.e(view, "v");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentViewCreated(f, view, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    /**
     * Same pattern for the view-destroyed event.
     */
    public void dispatchOnFragmentViewDestroyed(Fragment f, boolean z) {
        b8.i_2.e(f, "f");
        Fragment parentFragment = ((FragmentManager) primary).x;
        if (parentFragment != null) {
            FragmentManager parentFragmentManager = parentFragment.getParentFragmentManager();
            b8.i_2.d(parentFragmentManager, "parent.getParentFragmentManager()");
            parentFragmentManager.n.dispatchOnFragmentViewDestroyed(f, true);
        }
        Iterator it = ((CopyOnWriteArrayList) secondary).iterator();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            throw new ClassCastException();
        }
    }

    public View findSnapView(int i, int toPosition, int preferredBounds, int acceptableBounds) {
        // Positions run from i toward toPosition, stopping before toPosition; for example, i=2 and
        // toPosition=5 visits 2, 3 and 4. The first child that passes the preferred check is
        // returned at once. Otherwise the last child that passes the acceptable check is returned,
        // or null if none passes or if i equals toPosition.
        z_2 flags = (z_2) this.secondary;
        a0_2 boundsCallback = (a0_2) this.primary;
        int paddingStart = boundsCallback.b();
        int paddingEnd = boundsCallback.c();
        // The step sign lets the same loop scan backwards, for example from 5 down to 3 when
        // toPosition is 2.
        int inc = toPosition > i ? 1 : -1;
        View acceptableView = null;
        while (i != toPosition) {
            View childAt = boundsCallback.d(i);
            int childStart = boundsCallback.a(childAt);
            int childEnd = boundsCallback.e(childAt);
            // All four bounds are rewritten for each child so values from the previous child never
            // reach flags.a().
            flags.b = paddingStart;
            flags.c = paddingEnd;
            flags.d = childStart;
            flags.e = childEnd;
            // A zero mask skips the check entirely; because flags.a is overwritten before each
            // check, the preferred mask never affects the acceptable check.
            if (preferredBounds != 0) {
                flags.a = preferredBounds;
                if (flags.a()) {
                    return childAt;
                }
            }
            if (acceptableBounds != 0) {
                flags.a = acceptableBounds;
                if (flags.a()) {
                    // This is overwritten on every later match, so the acceptable child nearest to
                    // toPosition wins.
                    acceptableView = childAt;
                }
            }
            i += inc;
        }
        return acceptableView;
    }

    public void onActionModeDestroyed(n.a_2 mode) {
        a0.f_2 wrapper = (a0.f_2) this.primary;
        ((ActionMode.Callback) wrapper.c).onDestroyActionMode(wrapper.i(mode));
        s_2 delegate = (s_2) this.secondary;
        // While p_3 is set, the q runnable is removed from the decor view so it cannot run after
        // the mode is gone.
        if (delegate.p_3 != null) {
            delegate.e.getDecorView().removeCallbacks(delegate.q);
        }
        if (delegate.o != null) {
            // Any animator already stored in r is stopped through b() before a new one replaces
            // it, so two fades never run on o at once.
            k0_2 runningAnimator = delegate.r;
            if (runningAnimator != null) {
                runningAnimator.b();
            }
            k0_2 fadeOut = f0.a(delegate.o);
            fadeOut.a(0.0f);
            delegate.r = fadeOut;
            // The new fade to 0 is stored in r, and the l_2 listener of kind 2 receives this
            // holder; n is cleared afterwards whether or not o was set.
            fadeOut.d(new l_2(2, this));
        }
        delegate.n = null;
    }

    public boolean onActionModePrepared(n.a_2 mode, Menu menu) {
        a0.f_2 wrapper = (a0.f_2) this.primary;
        ActionMode.Callback callback = (ActionMode.Callback) wrapper.c;
        n.e_2 wrappedMode = wrapper.i(mode);
        j_2 menus = (j_2) wrapper.d;
        // Wrapped menus are cached in wrapper.d, keyed by the framework menu, so repeated prepare
        // calls for one menu reuse a single wrapper.
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            // The menu must be an o.m_2, or the cast throws before the cache entry is stored.
            wrappedMenu = new o.b0_2((Context) wrapper.b, (o.m_2) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu);
    }

    public void onTypefaceRetrieved(l0.g_2 result) {
        k0.c_2 executor = (k0.c_2) this.secondary;
        a0.a_2 fontCallback = (a0.a_2) primary;
        // A code of 0 hands the typeface on through c0.c_2; any other code is passed as it is to
        // b1.e_2. Both paths go through the executor in secondary, so the callback never runs on
        // the calling thread.
        int resultCode = result.b;
        if (resultCode == 0) {
            Typeface typeface = result.a;
            executor.execute(new c0.c_2(fontCallback, 7, typeface));
            return;
        }
        executor.execute(new b1.e_2(fontCallback, resultCode));
    }

    public LocalWebPayHolder(Context context, String rpcServiceUrl) {
        kind = 0;
        this.primary = null;
        this.secondary = null;
        // One options object carries the service URL and is shared by both proxies, so both talk
        // to the same endpoint.
        ab options = new ab();
        options.a(rpcServiceUrl);
        com.alipay.android.phone.mrpc.core.h_2 rpcServiceContext = new com.alipay.android.phone.mrpc.core.h_2(context);
        // uploadLogFiles later reads the primary slot of a kind 0 holder, found through x3.a_2.n,
        // as this BugTrackMessageService.
        primary = (BugTrackMessageService) rpcServiceContext.a(BugTrackMessageService.class, options);
        secondary = (DataReportService) rpcServiceContext.a(DataReportService.class, options);
    }

    // Uploads the most recent finished log file and deletes the older ones.
    public static void uploadLogFiles(LocalWebPayHolder localWebPayHolder) {
        // The lock on the holder serializes listing, upload and deletion for one directory. The
        // method expects primary to be a directory File and secondary an x3.a_2; a missing,
        // non-directory or empty directory makes it do nothing.
        try {
            boolean success;
            synchronized (localWebPayHolder) {
                if (((File) localWebPayHolder.primary) != null
                        && ((File) localWebPayHolder.primary).exists() && ((File) localWebPayHolder.primary).isDirectory()
                        && ((File) localWebPayHolder.primary).list().length != 0) {
                    ArrayList<String> files = new ArrayList<>();
                    for (String file : ((File) localWebPayHolder.primary).list()) {
                        files.add(file);
                    }
                    // Names in the yyyyMMdd.log form sort lexically in date order, so the last
                    // entry is the newest.
                    Collections.sort(files);
                    String latestFile = (String) files.get(files.size() - 1);
                    int totalFiles = files.size();
                    // Today's file is skipped as the upload candidate, and if it is the only file
                    // the method returns. With three files where the newest is today's, totalFiles
                    // drops from 3 to 2 and the middle file is uploaded.
                    if (latestFile.equals(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + ".log")) {
                        if (files.size() < 2) {
                            return;
                        }
                        latestFile = (String) files.get(files.size() - 2);
                        totalFiles--;
                    }
                    // The request string comes from g_2.c, given the directory path and the chosen
                    // file name.
                    String reqString = g_2.c(((File) localWebPayHolder.primary).getAbsolutePath(), latestFile);
                    JSONObject jsonObject = new JSONObject();
                    String content;
                    // If building the JSON fails, content becomes empty and goes to the same f_2.b
                    // check as any other content.
                    try {
                        jsonObject.put("type", "id");
                        jsonObject.put("error", reqString);
                        content = jsonObject.toString();
                    } catch (Exception ignored) {
                        content = "";
                    }

                    x3.a_2 ut = (x3.a_2) localWebPayHolder.secondary;
                    // These getClass() calls throw NullPointerException when the x3.a_2 instance
                    // or the static x3.a_2.n holder is null. The service proxy comes from that
                    // static holder, not from this instance.
                    ut.getClass();
                    LocalWebPayHolder localWebPayHolder2 = x3.a_2.n;
                    localWebPayHolder2.getClass();
                    if (f_2.b(content)) {
                        success = false;
                    } else {
                        BugTrackMessageService bugTrackService = (BugTrackMessageService) localWebPayHolder2.primary;
                        if (bugTrackService != null) {
                            String response;
                            try {
                                // Any Throwable from the remote call counts as no response.
                                response = bugTrackService.logCollect(f_2.h(content));
                            } catch (Throwable th) {
                                response = null;
                            }
                            if (!f_2.b(response)) {
                                // The "success" value must be a Boolean; a malformed body or
                                // another type throws, and the outer catch passes that exception
                                // on.
                                success = (Boolean) new JSONObject(response).get("success");
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    }
                    // On failure the uploaded candidate is kept for the next run. With three old
                    // files, success deletes all three while failure deletes only the two oldest.
                    if (!success) {
                        totalFiles--;
                    }
                    // Deletion follows the sorted order from index 0; today's file, when skipped,
                    // always lies past totalFiles and is never deleted. The result of delete() is
                    // ignored.
                    for (int i = 0; i < totalFiles; i++) {
                        String str2 = (String) files.get(i);
                        new File((File) localWebPayHolder.primary, str2).delete();
                    }
                }
            }
        } catch (Throwable thrown) {
            // Nothing is wrapped or logged here; the original throwable, checked or not, leaves
            // the method and the monitor is released.
            throw sneakyThrow(thrown);
        }
    }

    public void sendResult(boolean success, JSONObject jSONObject, String status) {
        try {
            ((i_2) this.primary).a(new JSONObject().put("success", success).put("random", (String) this.secondary).put("code", jSONObject).put("status", status));
        } catch (JSONException ignored) {
        }
    }

    public void unzipAndVerify() {
        // Uses primary as the expected record, whose b field holds the digest, and secondary as
        // the manager, whose e field is the work directory and c the target path. A null record
        // skips the check, but the manager's i flag is cleared on every path, including failures.
        b_2.a("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess");
        r3.b_2 manager = (r3.b_2) this.secondary;
        l3.e_2 localData = (l3.e_2) primary;
        if (localData != null) {
            String dataSHA256 = localData.b;
            b_2.a("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + dataSHA256);
            try {
                File localZipFile = null;
                File[] saveFiles = new File(manager.e).listFiles();
                // If several zips exist, the last one in listFiles order wins, and that order is
                // unspecified. If e is not a directory, listFiles returns null and the loop throws
                // into the catch below.
                for (int i = 0; i < saveFiles.length; i++) {
                    if (saveFiles[i].getName().endsWith(".zip")) {
                        localZipFile = saveFiles[i];
                    }
                }
                String fileSHA256 = f9.g_2.e(localZipFile);
                b_2.a("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSHA256);
                // TextUtils.equals also treats two nulls as equal; on a mismatch nothing is
                // unpacked or moved.
                if (TextUtils.equals(fileSHA256, dataSHA256)) {
                    b_2.a("LocalWebPayManager", "unzipAndCheckSHA256 unzip");
                    i3.c_2.h(localZipFile.getAbsolutePath(), manager.e);
                    File resultFile = new File(manager.c);
                    File unzipFile = new File(manager.e);
                    // Any existing target is removed first so the unpacked work directory can be
                    // renamed into its place.
                    if (resultFile.exists()) {
                        u3.b_2.d(manager.c);
                    }
                    boolean resultReNameTo = unzipFile.renameTo(resultFile);
                    b_2.a("LocalWebPayManager", "unzipAndCheckSHA256 resultReNameTo:" + resultReNameTo);
                }
            } catch (Throwable th) {
                // Failures are logged and reported through g_2.g with manager.a and a fixed tag,
                // then swallowed.
                b_2.b(th);
                g_2.g(manager.a, "biz", "LocalWebPayManager.unzipAndCheckSHA256Error", th);
            }
        }
        ((r3.b_2) this.secondary).i = false;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 11:
                // Kind 11 reads both slots as h0.b_2 values and prints them as lower and upper
                // bounds; other kinds use the default Object form.
                return "Bounds{lower=" + ((h0.b_2) primary) + " upper=" + ((h0.b_2) secondary) + "}";
            default:
                return super.toString();
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no checked-exception rule applies and the throwable leaves
        // as it is. Callers write throw sneakyThrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
