/*
 * Bundles many small helper roles into one class. Each role is chosen by the int type set at
 * construction and is backed by the single data field, whose real class depends on that type. Type
 * 10 stores headers as a flat list of alternating names and values: addHeaderLine splits a line,
 * addHeader appends a pair, getHeader reads the latest match and removeHeader deletes every match,
 * while validateHeader checks characters separately. The default map type records service
 * connections so that unbindConnection can undo what bindConnection registered. Other types wrap a
 * scroll view, a layout manager, a RecyclerView, a Messenger, a tagged binary output, a writer
 * config or menu presenters. Two static accessors hand out process-wide instances that are created
 * independently.
 */
package unnamed;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.TelemetryData;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.sora.R;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Each method casts data to the type its constructor stored, so call only the methods that match
 * type; any other call fails with ClassCastException.
 */
public final class CompatWrapper implements zh1, hf2, np1, l81, wa0, rq2, ih1, t02, qq1 {
	public static final RootTelemetryConfiguration DEFAULT_TELEMETRY_CONFIG;
	/**
	 * Only getSharedInstance locks on this object, while getInstance locks the class, so the two
	 * accessors never wait on each other.
	 */
	public static final Object LOCK;
	/**
	 * The two accessors build separate objects: this one has type 0 and no data, while
	 * sharedInstance gets a ConcurrentHashMap through the type-1 constructor.
	 */
	public static CompatWrapper instance;
	public static volatile CompatWrapper sharedInstance;
	/**
	 * Its class is fixed by the constructor that was used, and methods cast it without any check.
	 * The (int, boolean) constructor leaves it null, so most data-reading methods throw
	 * NullPointerException on such an object.
	 */
	public Object data;
	/**
	 * Only a, o and the (int) constructor branch on this value; every other method depends solely
	 * on the class of data.
	 */
	public final int type;

	static {
		DEFAULT_TELEMETRY_CONFIG = new RootTelemetryConfiguration(0, 0, 0, false, false);
		LOCK = new Object();
	}

	/**
	 * The boolean only selects this overload and is not stored; data stays null.
	 */
	public CompatWrapper(final int type, final boolean unused) {
		super();
		this.type = type;
	}

	/**
	 * Type 10 holds a header list, 19 a listener set; every other type gets the map used by
	 * bindConnection and unbindConnection.
	 */
	public CompatWrapper(final int type) {
		super();
		this.type = type;
		switch (type) {
			case 10:
				// Names and values alternate, so 20 slots hold 10 pairs before growing.
				this.data = new ArrayList<>(20);
				return;
			case 19:
				// Insertion order is kept and a listener added twice is stored once;
				// removeListener works on this set.
				this.data = new LinkedHashSet<>();
				return;
			default:
				this.data = new ConcurrentHashMap<>();
				return;
		}
	}

	/**
	 * Type 24 keeps only the listener. The owner is checked for null and then dropped, and c later
	 * reaches the completion held in the listener's g field.
	 */
	public CompatWrapper(final k91 owner, final lr0 listener) {
		super();
		this.type = 24;
		this.data = listener;
		Objects.requireNonNull(owner);
	}

	/**
	 * Type 6 sets output.a to this wrapper, which is the object sendMessageInternal hands to the
	 * schema when it writes a group body.
	 */
	public CompatWrapper(final ks output) {
		super();
		this.type = 6;
		lz0.a("output", output);
		this.data = output;
		output.a = this;
	}

	/**
	 * Stores type and data exactly as given, without checking that they match; the caller is
	 * responsible for choosing a pairing the methods expect.
	 */
	public CompatWrapper(final int type, final Object data) {
		super();
		this.type = type;
		this.data = data;
	}

	/**
	 * Calling getClass() on a null notification throws NullPointerException here, before anything
	 * is stored.
	 */
	public CompatWrapper(final Notification notification) {
		super();
		this.type = 14;
		notification.getClass();
		this.data = notification;
	}

	/**
	 * Type 7 is used by A; the string argument is not stored.
	 */
	public CompatWrapper(final wz data, final String s) {
		super();
		this.type = 7;
		this.data = data;
	}

	/**
	 * Stores each part under the key n-i, e.g. n=7 gives "7-0", "7-1"; Locale.US keeps the digits
	 * ASCII. Any failure is logged and dropped.
	 */
	public static void logLines(final int n, final String s) {
		try {
			final ck0 keys = ck0.a();
			// e8, built on l60(26), turns the string into a list, and each element is stored in
			// list order under its index.
			final List parts = new e8(new l60(26)).r(s);
			for (int i = 0; i < parts.size(); ++i) {
				keys.c(String.format(Locale.US, "%d", n) + "-" + i, (String)parts.get(i));
			}
		} catch (final Throwable t) {
			Logger.error("", t);
		}
	}

	/**
	 * Name characters must lie in 0x21..0x7e and value characters in 0x20..0x7e or be a tab. Only
	 * the first bad character is reported, e.g. "X Y" fails at 1 with 0x20.
	 */
	public static void validateHeader(final String s, final String s2) {
		// Each failed check reports once and then returns. A null value is therefore only noticed
		// after the name has passed every check, and a name error hides any value error.
		if (s == null) {
			yf1.i("name == null");
			return;
		}
		if (s.isEmpty()) {
			h71.g("name is empty");
			return;
		}
		// Space (0x20) and DEL (0x7f) are both rejected in names, while ':' (0x3a) is accepted.
		// For example, "A:B" passes as a name.
		for (int length = s.length(), i = 0; i < length; ++i) {
			final char char1 = s.charAt(i);
			if (char1 <= ' ' || char1 >= '\u007f') {
				final byte[] unused = ap2.a;
				final Locale us = Locale.US;
				final Object[] array = {(int)char1, i, s};
				// %#04x prints the code with a 0x prefix, padded to four characters in total. A
				// space prints as 0x20 and a tab as 0x09.
				h71.g(String.format(us, "Unexpected char %#04x at %d in header name: %s", array));
				return;
			}
		}
		if (s2 == null) {
			yf1.i(wq1.y("value for name ", s, " == null"));
			return;
		}
		for (int length2 = s2.length(), j = 0; j < length2; ++j) {
			final char char2 = s2.charAt(j);
			// Tab is the only control character allowed in values. For example, "a\tb" passes,
			// while "a\nb" fails at index 1 with 0x0a.
			if ((char2 <= '\u001f' && char2 != '\t') || char2 >= '\u007f') {
				final byte[] unused = ap2.a;
				final Locale us2 = Locale.US;
				final Object[] array2 = {(int)char2, j, s, s2};
				h71.g(String.format(us2, "Unexpected char %#04x at %d in %s value: %s", array2));
				return;
			}
		}
	}

	/**
	 * Lazily created under the class lock; the instance has type 0 and null data.
	 */
	public static synchronized CompatWrapper getInstance() {
		// The static synchronized modifier already holds the class monitor, so this block
		// re-enters the same lock.
		synchronized (CompatWrapper.class) {
			if (CompatWrapper.instance == null) {
				CompatWrapper.instance = new CompatWrapper(0, false);
			}
			return CompatWrapper.instance;
		}
	}

	/**
	 * Double-checked locking; it relies on sharedInstance being volatile so no thread sees a
	 * half-built object.
	 */
	public static CompatWrapper getSharedInstance() {
		// Once the instance exists, the unlocked read skips locking. The second read under LOCK
		// stops two threads that both saw null from each creating an instance.
		if (CompatWrapper.sharedInstance == null) {
			synchronized (CompatWrapper.LOCK) {
				if (CompatWrapper.sharedInstance == null) {
					CompatWrapper.sharedInstance = new CompatWrapper(1);
				}
			}
		}
		final CompatWrapper shared = CompatWrapper.sharedInstance;
		kt.n(shared);
		return shared;
	}

	@Override
	public k53 A(final Object o) {
		final h82 settings = (h82)o;
		final yz core = ((wz)this.data).e;
		// Null settings only log a warning; no reports are sent.
		if (settings == null) {
			Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
			return j00.u(null);
		}
		// When settings are present, they are not passed on. The returned task combines yz.a(core)
		// with core.m.l(null, ...), which is fed from core.e.g.
		return j00.O(Arrays.asList(new k53[]{yz.a(core), core.m.l(null, (j10)core.e.g)}));
	}

	/**
	 * Removes every pair whose name matches, ignoring case.
	 */
	public void removeHeader(final String anotherString) {
		final ArrayList list = (ArrayList)this.data;
		int i = 0;
		// i always points at a name because pairs are removed whole. Removing "a" from
		// [A,1,B,2,a,3]: at i=0 the pair goes, i returns to 0 and keeps B, then at i=2 a,3 goes,
		// leaving [B,2].
		while (i < list.size()) {
			if (anotherString.equalsIgnoreCase((String)list.get(i))) {
				list.remove(i);
				list.remove(i);
				// Stepping back cancels the advance below, so the pair shifted into slot i is
				// checked too.
				i -= 2;
			}
			i += 2;
		}
	}

	/**
	 * A tracked connection is unbound through its stored entry and always leaves the map, even if
	 * unbinding throws something not caught here.
	 */
	public void unbindConnection(final Context context, final ServiceConnection connection) {
		final ConcurrentHashMap map = (ConcurrentHashMap)this.data;
		// Connections that are n43 instances are never looked up in the map. This matches
		// bindConnection, which never stores them.
		if (!(connection instanceof n43) && map.containsKey(connection)) {
			try {
				// The stored value is what gets unbound. bindConnection stores each connection
				// under itself, so this is normally the same object.
				final ServiceConnection tracked = (ServiceConnection)map.get(connection);
				try {
					context.unbindService(tracked);
				} catch (final IllegalArgumentException | IllegalStateException | NoSuchElementException ex) {
					// the connection was already released
				}
			} finally {
				map.remove(connection);
			}
			return;
		}
		// Instances of n43 and untracked connections are unbound directly.
		try {
			context.unbindService(connection);
		} catch (final IllegalArgumentException | IllegalStateException | NoSuchElementException ex) {
			// the connection was already released
		}
	}

	@Override
	public void a(final kh1 menu, final boolean allMenusAreClosing) {
		switch (this.type) {
			case 2: {
				if (menu instanceof pe2) {
					((pe2)menu).A.k().c(false);
				}
				final zh1 callback = ((g3)this.data).j;
				if (callback != null) {
					callback.a(menu, allMenusAreClosing);
				}
				return;
			}
			default:
				((x7)this.data).q(menu);
				return;
		}
	}

	@Override
	public void accept(final Object o, final Object o2) {
		try {
			final com.google.android.gms.common.internal.a client = (wy2)o;
			final ch2 completion = (ch2)o2;
			final sx2 service = (sy2)client.e();
			final Parcelable telemetry = (TelemetryData)this.data;
			// Parcel layout: interface token, a 0/1 presence flag, then the telemetry if present.
			final Parcel obtain = Parcel.obtain();
			// The token is the service's interface descriptor, and it must come before the payload
			// in the parcel.
			obtain.writeInterfaceToken(service.g);
			final int unused = ey2.a;
			if (telemetry == null) {
				obtain.writeInt(0);
			} else {
				obtain.writeInt(1);
				telemetry.writeToParcel(obtain, 0);
			}
			try {
				// Flag 1 is a one-way call, so there is no reply parcel; the request parcel is
				// recycled even if transact throws.
				service.f.transact(1, obtain, null, 1);
			}
			finally {
				obtain.recycle();
			}
			completion.b(null);
		} catch (final Throwable t) {
			// Rethrows checked exceptions unchanged without wrapping them.
			throw rethrow(t);
		}
	}

	@Override
	public int b() {
		final hz1 layoutManager = (hz1)this.data;
		return layoutManager.o - layoutManager.C();
	}

	@Override
	public void c(final Object o) {
		final Void result = (Void)o;
		((ch2)((lr0)this.data).g).a.o();
	}

	/**
	 * The search starts at index 1 so a leading colon belongs to the name: ":path:/x" gives
	 * ":path" and "/x".
	 */
	public void addHeaderLine(final String s) {
		final int index = s.indexOf(":", 1);
		if (index != -1) {
			// The value may keep a leading space here because addHeader trims it. For example, "A:
			// b" stores A and b.
			this.addHeader(s.substring(0, index), s.substring(index + 1));
		}
		else if (s.startsWith(":")) {
			// A line with only a leading colon gets an empty name and the rest as its value. For
			// example, ":x" gives "" and "x".
			this.addHeader("", s.substring(1));
		}
		else {
			// With no colon at all, the whole line becomes the value under an empty name.
			this.addHeader("", s);
		}
	}

	/**
	 * Top edge including decoration inset and top margin.
	 */
	@Override
	public int e(final View view) {
		final iz1 params = ((iz1)view.getLayoutParams());
		// b holds the decoration insets. For example, top 100, inset 8 and margin 4 give 88.
		return view.getTop() - ((iz1)view.getLayoutParams()).b.top - params.topMargin;
	}

	/**
	 * Only the value is trimmed; duplicate names are kept as separate pairs.
	 */
	public void addHeader(final String element, final String s) {
		final ArrayList list = (ArrayList)this.data;
		// The name goes in before the value, keeping the alternation that getHeader and
		// removeHeader step through in twos.
		list.add(element);
		list.add(s.trim());
	}

	@Override
	public boolean h(final float n) {
		// A zero value leaves the scroll untouched and reports false.
		if (n == 0.0f) {
			return false;
		}
		// Any running scroll animation stops before the new one starts.
		this.p();
		((NestedScrollView)this.data).j((int)n);
		return true;
	}

	@Override
	public View i(final int n) {
		return ((hz1)this.data).u(n);
	}

	@Override
	public float j() {
		// The factor is negated before it is returned, so 64.0 becomes -64.0.
		return -((NestedScrollView)this.data).getVerticalScrollFactorCompat();
	}

	@Override
	public boolean k(final kh1 menu, final MenuItem menuItem) {
		return false;
	}

	/**
	 * Synchronized on this, so removals do not race other synchronized users of the set.
	 */
	public synchronized void removeListener(final b32 listener) {
		((LinkedHashSet)this.data).remove(listener);
	}

	@Override
	public int m() {
		return ((hz1)this.data).F();
	}

	/**
	 * Bottom edge including decoration inset and bottom margin.
	 */
	@Override
	public int n(final View view) {
		final iz1 params = ((iz1)view.getLayoutParams());
		// For example, bottom 300, inset 8 and margin 4 give 312.
		return view.getBottom() + ((iz1)view.getLayoutParams()).b.bottom + params.bottomMargin;
	}

	@Override
	public boolean o(final kh1 menu) {
		switch (this.type) {
			// Returns true whether or not a window callback exists.
			default: {
				final Window.Callback callback = ((x7)this.data).q.getCallback();
				if (callback != null) {
					callback.onMenuOpened(108, menu);
					return true;
				}
				return true;
			}
			case 2: {
				final g3 presenter = (g3)this.data;
				// The presenter's own menu is not handled here.
				if (menu == presenter.h) {
					return false;
				}
				((pe2)menu).B.getClass();
				final zh1 callback = presenter.j;
				return callback != null && callback.o(menu);
			}
		}
	}

	@Override
	public void p() {
		((NestedScrollView)this.data).i.abortAnimation();
	}

	@Override
	public void q(final Object o) {
		final r31 owner = (r31)o;
		final ua0 ua0 = (ua0)this.data;
		// Content is set only when owner is non-null and g0 is set; a view that already has a
		// parent is rejected.
		if (owner != null && ua0.g0) {
			final View n = ua0.N();
			if (n.getParent() != null) {
				h71.n("DialogFragment can not be attached to a container view");
				return;
			}
			if (ua0.k0 != null) {
				if (androidx.fragment.app.d.I(3)) {
					Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + ua0.k0);
				}
				// When k0 is null, the view is left without a container and no message is logged.
				ua0.k0.setContentView(n);
			}
		}
	}

	/**
	 * Type with h11 data: writes o through a w11 writer configured with the four h11 settings,
	 * calls j() and then flushes. An IOException is swallowed, so the caller gets whatever text
	 * had been written before it failed.
	 */
	public String serialize(final Object o) {
		final StringWriter stringWriter = new StringWriter();
		try {
			final h11 config = (h11)this.data;
			final w11 jsonWriter = new w11(stringWriter, config.a, config.b, config.c, config.d);
			jsonWriter.h(o);
			jsonWriter.j();
			jsonWriter.b.flush();
		}
		catch (final IOException ex) {}
		return stringWriter.toString();
	}

	public String getHeader(final String anotherString) {
		// Matching ignores case. An empty list returns null without entering the loop, while a
		// null name throws NullPointerException on the first pair.
		final ArrayList list = (ArrayList)this.data;
		// Scans from the last pair back, so the latest value wins: [A,1,a,2] gives "2" for "A".
		// Null when absent.
		for (int n = list.size() - 2; n >= 0; n -= 2) {
			if (anotherString.equalsIgnoreCase((String)list.get(n))) {
				return (String)list.get(n + 1);
			}
		}
		return null;
	}

	/**
	 * Builds one Message with what=3 and arg1=2 around a Bundle that holds the id, both option
	 * bundles and the converted items, then sends it through the Messenger in data. A
	 * RemoteException from send reaches the caller.
	 */
	public void sendMediaItems(final String s, final List list, final Bundle bundle, final Bundle bundle2) throws RemoteException {
		final Bundle data = new Bundle();
		data.putString("data_media_item_id", s);
		data.putBundle("data_options", bundle);
		data.putBundle("data_notify_children_changed_options", bundle2);
		// A null list leaves the item-list key out of the bundle.
		if (list != null) {
			data.putParcelableArrayList("data_media_item_list", j00.o(list, MediaBrowserCompat$MediaItem.CREATOR));
		}
		final Message obtain = Message.obtain();
		obtain.what = 3;
		obtain.arg1 = 2;
		obtain.setData(data);
		((Messenger)this.data).send(obtain);
	}

	public void animateChange(final uz1 holder, final lx1 preInfo, final lx1 postInfo) {
		final RecyclerView recyclerView = (RecyclerView)this.data;
		// holder.n(false) runs before the animator chooses between a move and a fade-in.
		holder.n(false);
		final r70 animator = (r70)recyclerView.O;
		boolean runPending;
		move: {
			if (preInfo != null) {
				animator.getClass();
				final int fromX = preInfo.b;
				final int toX = postInfo.b;
				// A position change animates as a move; otherwise the view is queued to fade in
				// from alpha 0.
				if (fromX != toX || preInfo.c != postInfo.c) {
					// For example, pre (0,100) and post (0,40) differ in c, so a move from 100 to
					// 40 is requested. The result of g decides whether animations are run.
					runPending = animator.g(holder, fromX, preInfo.c, toX, postInfo.c);
					break move;
				}
			}
			animator.l(holder);
			holder.a.setAlpha(0.0f);
			animator.i.add(holder);
			runPending = true;
		}
		// The RecyclerView is asked to run animations only when one is pending.
		if (runPending) {
			recyclerView.W();
		}
	}

	@Override
	public void y(final kh1 menu) {
		final nj2 nj2 = (nj2)this.data;
		final boolean o = nj2.l.a.o();
		final Window.Callback m = nj2.m;
		if (o) {
			m.onPanelClosed(108, menu);
			return;
		}
		if (m.onPreparePanel(0, null, menu)) {
			m.onMenuOpened(108, menu);
		}
	}

	public void animateMove(final uz1 holder, final lx1 preInfo, final lx1 postInfo) {
		final RecyclerView recyclerView = (RecyclerView)this.data;
		// The holder goes through recyclerView.h.m and recyclerView.h, in that order, before its
		// flag is cleared with n(false).
		recyclerView.h.m(holder);
		recyclerView.h(holder);
		holder.n(false);
		final r70 animator = (r70)recyclerView.O;
		animator.getClass();
		final int b = preInfo.b;
		final int c = preInfo.c;
		final View a = holder.a;
		int left;
		// A null postInfo means the view stays at its current layout position.
		if (postInfo == null) {
			left = a.getLeft();
		}
		else {
			left = postInfo.b;
		}
		int top;
		if (postInfo == null) {
			top = a.getTop();
		}
		else {
			top = postInfo.c;
		}
		boolean runPending;
		// If holder.h() is true or the position is unchanged, no move is animated and the holder
		// is queued in list h instead. For example, pre (10,20) with a null postInfo and the view
		// at (10,20) takes the else branch.
		if (!holder.h() && (b != left || c != top)) {
			// The view is laid out at its target first, then animated from its old position.
			a.layout(left, top, a.getWidth() + left, a.getHeight() + top);
			runPending = animator.g(holder, b, c, left, top);
		}
		else {
			animator.l(holder);
			animator.h.add(holder);
			runPending = true;
		}
		if (runPending) {
			recyclerView.W();
		}
	}

	/**
	 * The message is framed by start and end group tags with the same field number.
	 */
	public void sendMessageInternal(final int n, final Object o, final u42 schema) throws IOException {
		final ks output = (ks)this.data;
		final x0 message = (x0)o;
		// wire types 3 and 4 open and close a group
		output.B(n, 3);
		// The schema writes the body through output.a, which the type-6 constructor set to this
		// wrapper.
		schema.b(message, output.a);
		output.B(n, 4);
	}

	public boolean bindConnection(final Context context, final String s, final Intent intent, final ServiceConnection connection, final int flags, final Executor executor) {
		final ConcurrentHashMap map = (ConcurrentHashMap)this.data;
		final ComponentName component = intent.getComponent();
		// An intent without a component skips the stopped check and goes straight to binding.
		if (component != null) {
			final String packageName = component.getPackageName();
			"com.google.android.gms".equals(packageName);
			boolean stopped = false;
			try {
				// 0x200000 marks a package in the stopped state
				stopped = (jx2.a(context).a.getPackageManager().getApplicationInfo(packageName, 0).flags & 0x200000) != 0;
			} catch (final PackageManager.NameNotFoundException ex) {
				// unknown package, bind anyway
			}
			// Binding to a stopped package is refused instead of attempted.
			if (stopped) {
				Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
				return false;
			}
		}
		boolean bound;
		if (!(connection instanceof n43)) {
			// The first registration of a connection is kept; a different existing entry only logs
			// a warning.
			final ServiceConnection existing = (ServiceConnection)map.putIfAbsent(connection, connection);
			if (existing != null && connection != existing) {
				Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", connection, s, intent.getAction()));
			}
			try {
				// The executor overload needs API 29; otherwise callbacks use the default thread.
				if (Build.VERSION.SDK_INT >= 29 && executor != null) {
					bound = context.bindService(intent, flags, executor, connection);
				}
				else {
					bound = context.bindService(intent, connection, flags);
				}
			} catch (final Throwable t) {
				// The two-argument remove drops the entry only if it still maps to this
				// connection.
				map.remove(connection, connection);
				throw t;
			}
			if (!bound) {
				map.remove(connection, connection);
				return false;
			}
		}
		else if (Build.VERSION.SDK_INT >= 29 && executor != null) {
			bound = context.bindService(intent, flags, executor, connection);
		}
		else {
			bound = context.bindService(intent, connection, flags);
		}
		return bound;
	}

	/**
	 * Never returns; the return type lets callers write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		// The cast to T is erased at runtime, so t is thrown unchanged whatever its type, and the
		// compiler does not demand a throws clause.
		throw (T)t;
	}
}
