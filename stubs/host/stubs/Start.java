package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: the system's part in starting the app, which Robolectric only records. Loads the media of a
 * folder into the media-provider stand-in, starts an intent (default: the launcher), keeps starting what the app
 * starts (activities with their results, started and bound services; a bind by an action reaches the started
 * instance), runs the loopers, prints the visible text of the top window and saves a PNG of it. The phone is on
 * Wi-Fi (see Host.joinWifi).
 * Usage (README): start [media folder] [action, package/.Class, data Uri, MIME type, key=value extras...]
 * [+step...]; -Dstart.png=FILE, -Dstart.brand=NAME, -Dstart.device=NAME.
 */
@RunWith(RobolectricTestRunner.class)
// The daily check-in reads the wall clock: instrumented, it reads the host's clock, which +clock moves (the app's
// other classes, not instrumented, read the JVM's).
@org.robolectric.annotation.Config(instrumentedPackages = "com.motorola.checkin", shadows = Start.Starting.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        // A bind of one of this app's services creates and binds the real service, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        int failed = 0;
        Class<?> start = "legacy".equals(System.getProperty("start.graphics")) ? Legacy.class : Start.class;
        for (Failure f : new JUnitCore().run(start).getFailures()) {
            System.err.println(f.getTrace());
            failed++;
        }
        System.exit(failed == 0 ? 0 : 1);
    }

    /**
     * -Dstart.graphics=legacy: Robolectric's legacy graphics, where a Surface made from a SurfaceTexture can be
     * locked (the reel player's preview draws on one); the PNG then holds no drawing.
     */
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.LEGACY)
    public static class Legacy extends Start {
    }

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Map<ComponentName, Service> mServices = new HashMap<>();
    private final java.util.Set<Service> mBoundStarts = new java.util.HashSet<>();
    private com.motorola.ccc.sso.host.SignInServer mSignIn;

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args", "").isEmpty()
                ? new String[0] : System.getProperty("start.args").split("\n");
        Application app = RuntimeEnvironment.getApplication();
        if (args.length > 0 && new File(args[0]).isDirectory()) {
            Host.loadMedia(app, new File(args[0]));
            mLoadedId = newMedia(app, Long.MAX_VALUE);
        }
        Host.joinWifi(app);
        Host.installShareApp(app);
        Host.bindByAction(app, this::service);
        if (!System.getProperty("start.brand", "").isEmpty()) {
            org.robolectric.shadows.ShadowBuild.setBrand(System.getProperty("start.brand"));
        }
        if (!System.getProperty("start.device", "").isEmpty()) {
            org.robolectric.shadows.ShadowBuild.setDevice(System.getProperty("start.device"));
        }
        // The phone's external storage is mounted; it and the app's own folder have room: 1 GB free in 4 KB blocks.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(
                android.os.Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        org.robolectric.shadows.ShadowStatFs.registerStats(
                org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), 1 << 18, 1 << 18, 1 << 18);
        // The phone's AAC encoder takes the reel's sound mixer's blocks whole.
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        if (!System.getProperty("start.signin", "").isEmpty()) {
            mSignIn = com.motorola.ccc.sso.host.SignInServer.start(app, System.getProperty("start.signin"));
        }
        if (!System.getProperty("start.songs", "").isEmpty()) {
            com.motorola.mcps.SongsServer.start(app, new File(System.getProperty("start.songs")));
        }
        if (!System.getProperty("start.google", "").isEmpty()) {
            com.motorola.ccc.sso.host.GoogleAccounts.add(app, System.getProperty("start.google"));
        }
        int i = 1;
        while (i < args.length && !args[i].startsWith("+")) i++;
        Intent intent = intent(app, args, 1, i);
        // +flag=FEATURE=VALUE: the red-button service sent these remote flags before the user opened the app.
        com.motorola.android.provider.brb.RedButtonConfigProvider flags = null;
        for (int f = i; f < args.length; f++) {
            if (args[f].startsWith("+flag=")) {
                if (flags == null) flags = com.motorola.android.provider.brb.RedButtonConfigProvider.register();
                String flag = args[f].substring("+flag=".length());
                flags.set(flag.substring(0, flag.indexOf('=')), flag.substring(flag.indexOf('=') + 1));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                System.out.println("start: flag " + flag);
            }
        }
        if (app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null
                && app.getPackageManager().resolveService(intent, 0) != null) {
            startService(app, intent); // the intent is for one of the app's services
        } else {
            launch(intent, -1, null);
        }
        run(app);
        settle();
        run(app);
        for (; i < args.length; i++) {
            System.out.println("start: step " + args[i]);
            step(app, args[i].substring(1));
            run(app);
            settle();
            run(app); // what finished or started while settling
        }
        report(System.getProperty("start.png", "target/start.png"));
    }

    /**
     * The INTENT of words from..to (README "Start"; default: the launcher): an action or a component, a data Uri,
     * a MIME type and string extras KEY=VALUE.
     */
    private static Intent intent(Application app, String[] words, int from, int to) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Uri data = null;
        String type = null;
        for (int i = from; i < to; i++) {
            int eq = words[i].indexOf('=');
            int slash = words[i].indexOf('/');
            if (eq > 0) {
                intent.putExtra(words[i].substring(0, eq), words[i].substring(eq + 1));
            } else if (words[i].contains(":")) {
                data = Uri.parse(words[i]);
            } else if (slash > 0 && words[i].lastIndexOf('.', slash) > 0) {
                intent = new Intent(intent).setAction(null).setComponent(ComponentName.unflattenFromString(words[i]));
            } else if (slash > 0) {
                type = words[i];
            } else {
                intent = new Intent(words[i]).putExtras(intent);
            }
        }
        if (data != null || type != null) {
            intent.removeCategory(Intent.CATEGORY_LAUNCHER);
            intent.setDataAndType(data, type);
        }
        return intent;
    }

    /** Starts what the app started, until nothing new comes. */
    private void run(Application app) {
        ShadowApplication sa = shadowOf(app);
        for (int round = 0; round < 50; round++) {
            idle();
            Intent next = sa.getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult forResult = mStack.isEmpty() ? null
                        : shadowOf(mStack.peek().get()).getNextStartedActivityForResult();
                launch(next, forResult == null ? -1 : forResult.requestCode,
                        mStack.isEmpty() ? null : mStack.peek().get());
                continue;
            }
            Intent service = sa.getNextStartedService();
            if (service != null) {
                if (Starting.STARTS.remove(new Intent.FilterComparison(service))) {
                    startService(app, service); // else a bind, which Robolectric lists too: it starts nothing
                }
                continue;
            }
            if (!mStack.isEmpty() && mStack.peek().get().isFinishing()) {
                finishTop();
                continue;
            }
            break;
        }
        java.util.List<android.widget.Toast> toasts = sa.getShownToasts();
        for (; mToasts < toasts.size(); mToasts++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(mToasts)), "text");
            StringBuilder view = new StringBuilder(); // a toast of the app's own view: its texts
            if (text == null && toasts.get(mToasts).getView() != null) collectText(toasts.get(mToasts).getView(), view);
            System.out.println("start: toast " + (text != null ? text : view.toString().trim().replace("\n", " / ")));
        }
    }

    private int mToasts;

    /**
     * Runs the main looper's due tasks a batch at a time, each batch only the tasks due when it begins, and starts
     * no batch after 200 ms: a thread that keeps posting (the reel preview's frames) would hold a full idle() for ever.
     */
    private static void idle() {
        org.robolectric.shadows.ShadowPausedLooper main = Shadow.extract(android.os.Looper.getMainLooper());
        org.robolectric.shadows.ShadowPausedMessageQueue queue = Shadow.extract(android.os.Looper.getMainLooper().getQueue());
        for (long end = System.nanoTime() + 200_000_000L; !main.isIdle() && System.nanoTime() < end; ) {
            for (int n = queue.internalGetSize(); n > 0 && !main.isIdle(); n--) {
                main.runOneTask();
            }
        }
    }

    /**
     * Lets the app's worker threads finish: runs the main looper and draws a frame of the top window
     * every 100 ms, as the display would, until the looper stays quiet for a second (30 s at most). Rounds
     * in which only the frame itself posted (a view that keeps asking for its next frame, as the albums' turning
     * covers do) hold it 5 s at most, time enough for a drawer to close.
     */
    private void settle() throws InterruptedException {
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        long end = System.nanoTime() + 30_000_000_000L;
        for (int quiet = 0, frames = 0; quiet < 10 && frames < 50 && System.nanoTime() < end; ) {
            Thread.sleep(100);
            boolean work = !main.isIdle() || busy() || endStopped();
            View root = mStack.isEmpty() ? null : mStack.peek().get().getWindow().getDecorView();
            if (root != null) {
                root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()),
                        Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
            }
            if (!work && main.isIdle()) {
                quiet++;
            } else {
                idle();
                quiet = 0;
                frames = work ? 0 : frames + 1;
            }
        }
    }

    private void launch(Intent intent, int requestCode, Activity caller) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            // The system's permission dialog, as a user who allows.
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            caller.onRequestPermissionsResult(requestCode, names, new int[names.length]);
            System.out.println("start: permissions allowed " + String.join(",", names));
            return;
        }
        Intent picked = com.motorola.ccc.sso.host.GoogleAccounts.choose(RuntimeEnvironment.getApplication(), intent);
        if (picked != null && caller != null && requestCode >= 0) {
            // The system's account chooser, as a user who picks the phone's account.
            System.out.println("start: account chooser picked " + picked.getStringExtra("authAccount"));
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, picked);
            return;
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) { // the system's chooser, as a user who picks the app
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null && ri.activityInfo.packageName.equals(Host.SHARE_APP.getPackageName())) {
            System.out.println("start: shared " + intent.getAction() + " " + intent.getType() + " "
                    + intent.getParcelableExtra(Intent.EXTRA_STREAM));
            return;
        }
        if (ri == null || !ri.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("start: not an activity of this app, not started: " + intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
            Intent explicit = new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            if (!mStack.isEmpty()) {
                mStack.peek().pause().stop();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, explicit).setup();
            mStack.push(c);
            mResults.put(c.get(), new Object[] {requestCode, caller, intent});
            System.out.println("start: started " + explicit.getComponent().flattenToShortString());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<Activity, Object[]> mResults = new HashMap<>();

    private void finishTop() {
        ActivityController<? extends Activity> top = mStack.pop();
        Activity done = top.get();
        top.pause().stop().destroy();
        Object[] from = mResults.remove(done);
        if (!mStack.isEmpty()) {
            Activity caller = mStack.peek().get();
            if ((Integer) from[0] >= 0 && from[1] == caller) {
                shadowOf(caller).receiveResult((Intent) from[2], shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            mStack.peek().start().resume();
        }
        Intent result = shadowOf(done).getResultIntent();
        System.out.println("start: finished " + done.getComponentName().flattenToShortString()
                + " result " + shadowOf(done).getResultCode() + (result == null ? ""
                : (result.getData() == null ? "" : " " + result.getData()) + " " + result.getExtras()));
    }

    private void startService(Application app, Intent intent) {
        ComponentName cn = ownService(app, intent);
        if (cn == null) {
            System.out.println("start: not a service of this app, not started: " + intent);
            return;
        }
        Service s = service(cn);
        mServices.put(cn, s);
        running();
        if (s == boundInstance(cn)) {
            mBoundStarts.add(s);
        }
        ReflectionHelpers.setField(shadowOf(s), "selfStopped", false);
        s.onStartCommand(new Intent(intent).setComponent(cn), 0, mServices.size());
        System.out.println("start: service " + cn.flattenToShortString());
    }

    /** The app's service, created when first started or bound. */
    private Service service(ComponentName cn) {
        Service s = boundInstance(cn) != null ? boundInstance(cn) : mServices.get(cn);
        if (s == null) {
            try {
                s = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class),
                        new Intent().setComponent(cn)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            mServices.put(cn, s);
            running();
        }
        return s;
    }

    /** The instance that a bind of the app's service made (Robolectric's real bound services), or null. */
    private static Service boundInstance(ComponentName cn) {
        Object record = records("records").get(cn);
        return record == null ? null : (Service) ReflectionHelpers.getField(record, "service");
    }

    /** Robolectric's real bound services' records by component ("records") or connection ("recordsByConnection"). */
    private static Map<?, ?> records(String by) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices"), by);
    }

    /** Ends a started service that stopped itself and is not bound, as the system does; false if none. */
    private boolean endStopped() {
        for (Map.Entry<ComponentName, Service> e : mServices.entrySet()) {
            Object record = records("records").get(e.getKey());
            boolean held = record != null && java.util.Set.of(Starting.HOLD).equals(
                    ReflectionHelpers.getField(record, "connections")); // outlived its last unbind
            if (shadowOf(e.getValue()).isStoppedBySelf() && (held || boundInstance(e.getKey()) != e.getValue())) {
                mServices.remove(e.getKey());
                running();
                Starting.STARTED.remove(e.getKey());
                if (held) records("records").remove(e.getKey());
                if (!mBoundStarts.remove(e.getValue()) || held) {
                    e.getValue().onDestroy(); // else its last unbind ended it
                }
                System.out.println("start: stopped " + e.getKey().flattenToShortString());
                return true;
            }
        }
        return false;
    }

    /** The app's service that the intent resolves to, or null. */
    private static ComponentName ownService(Application app, Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        return ri == null || !ri.serviceInfo.packageName.equals(app.getPackageName())
                ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    /** The phone's running services (ActivityManager.getRunningServices): those started and not yet ended. */
    private void running() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class))
                .setServices(new java.util.ArrayList<>());
        for (ComponentName cn : mServices.keySet()) running(cn);
    }

    /** Adds the service to the phone's running services. */
    private static void running(ComponentName cn) {
        android.app.ActivityManager am =
                RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class);
        java.util.List<android.app.ActivityManager.RunningServiceInfo> list =
                new java.util.ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
        android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
        info.service = cn;
        info.process = cn.getPackageName();
        info.pid = android.os.Process.myPid();
        info.uid = android.os.Process.myUid();
        info.started = true;
        list.add(info);
        shadowOf(am).setServices(list);
    }

    /**
     * A service that the app starts is running at once, before the host creates it, as on a phone; started and
     * bound, it outlives its last unbind (onUnbind) until it stops itself (endStopped), and a later bind reaches it.
     */
    @org.robolectric.annotation.Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Starting extends ShadowContextImplBelow21 {
        /** The app's services that it started (a bind is no start), until stopService or the host ends them. */
        static final java.util.Set<ComponentName> STARTED =
                java.util.Collections.synchronizedSet(new java.util.HashSet<>());
        /** The host's hold on a started service that no client binds: Robolectric keeps a record with a connection. */
        static final Object HOLD = new Object();
        /** The app's starts, told apart from its binds, which Robolectric lists with them (getNextStartedService). */
        static final java.util.List<Intent.FilterComparison> STARTS =
                java.util.Collections.synchronizedList(new java.util.ArrayList<>());

        @org.robolectric.annotation.Implementation
        @Override
        protected ComponentName startService(Intent service) {
            STARTS.add(new Intent.FilterComparison(service));
            ComponentName started = super.startService(service);
            ComponentName cn = ownService(RuntimeEnvironment.getApplication(), service);
            if (cn != null) {
                running(cn);
                STARTED.add(cn);
            }
            return started;
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected boolean stopService(Intent service) {
            STARTED.remove(ownService(RuntimeEnvironment.getApplication(), service));
            return super.stopService(service);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void unbindService(android.content.ServiceConnection conn) {
            Object record = records("recordsByConnection").get(conn);
            java.util.Set<Object> conns = record == null ? new java.util.HashSet<>()
                    : ReflectionHelpers.getField(record, "connections");
            conns.remove(HOLD);
            if (conns.equals(java.util.Set.of(conn))
                    && STARTED.contains(ReflectionHelpers.getField(record, "component"))) {
                conns.add(HOLD); // its last unbind: unbound, not destroyed
                Service s = ReflectionHelpers.getField(record, "service");
                Map<Intent.FilterComparison, ?> binders = ReflectionHelpers.getField(record, "binders");
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    for (Intent.FilterComparison b : binders.keySet()) s.onUnbind(b.getIntent());
                    binders.clear(); // a later bind binds it again (onBind)
                });
            }
            super.unbindService(conn);
        }
    }

    /** An IntentService that was started works until it stops itself. */
    private boolean busy() {
        for (Service s : mServices.values()) {
            if (s instanceof android.app.IntentService && !shadowOf(s).isStoppedBySelf()) return true;
        }
        return false;
    }

    /**
     * A user's step (README "Start"): menu, click, text, done, tap, drag, scroll, key, back, launch, broadcast,
     * intent, notification, wait, clock, wifi, rotate.
     */
    private void step(Application app, String step) throws Exception {
        int eq = step.indexOf('=');
        String verb = eq < 0 ? step : step.substring(0, eq);
        String arg = eq < 0 ? "" : step.substring(eq + 1);
        Activity top = mStack.isEmpty() ? null : mStack.peek().get();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        int colon = arg.indexOf(':');
        switch (verb) {
            case "menu":
                shadowOf(top).clickMenuItem("home".equals(arg) ? android.R.id.home : id(app, arg));
                break;
            case "click":
                View v = dialogRoot == null ? null : find(dialogRoot, app, arg);
                if (v == null && popupItem(arg)) break; // the showing dialog first
                v = v != null ? v : find(top.getWindow().getDecorView(), app, arg);
                if (v == null) throw new IllegalArgumentException("start: no view " + arg);
                // A list row is clicked as its list's item, unless the view takes clicks itself (a row's checkbox)
                // or a view on its way up has its own click listener (a row's).
                View target = v;
                for (View child = v; !v.isClickable() && child.getParent() instanceof View;
                        child = (View) child.getParent()) {
                    if (child.hasOnClickListeners() || child.getParent() instanceof android.widget.AdapterView) {
                        target = child;
                        break;
                    }
                }
                if (!v.isEnabled() || !target.isEnabled()) {
                    System.out.println("start: disabled " + arg); // a finger on it does nothing
                } else if (target.hasOnClickListeners() || !(target.getParent() instanceof android.widget.AdapterView)) {
                    target.performClick();
                } else {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                    int pos = list.getPositionForView(target);
                    list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                }
                break;
            case "text":
                View typed = byId(app, dialogRoot, top, arg.substring(0, colon));
                while (typed instanceof ViewGroup) typed = ((ViewGroup) typed).getChildAt(0); // a field's holder
                ((TextView) typed).setText(arg.substring(colon + 1));
                break;
            case "done": // the keyboard's Done key on the text field (which has the focus while typing)
                TextView field = (TextView) byId(app, dialogRoot, top, arg);
                field.requestFocus();
                field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                break;
            case "scroll": // LIST_ID:POSITION brought into view
                ((android.widget.AdapterView<?>) byId(app, dialogRoot, top, arg.substring(0, colon)))
                        .setSelection(Integer.parseInt(arg.substring(colon + 1)));
                break;
            case "tap":
            case "drag": // a finger down at X1,Y1, moved to X2,Y2 and held still there before it lifts
                float[] p = new float[4];
                String[] xy = arg.split(",");
                for (int k = 0; k < 4; k++) p[k] = Float.parseFloat(xy[k % xy.length]);
                long now = android.os.SystemClock.uptimeMillis();
                View decor = top.getWindow().getDecorView();
                decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now,
                        android.view.MotionEvent.ACTION_DOWN, p[0], p[1], 0));
                for (int k = 1; xy.length == 4 && k <= 10; k++) {
                    decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30 * k,
                            android.view.MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * k / 10,
                            p[1] + (p[3] - p[1]) * k / 10, 0));
                }
                decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + (xy.length == 4 ? 450 : 50),
                        android.view.MotionEvent.ACTION_UP, p[2], p[3], 0));
                break;
            case "key": // a key press (KeyEvent.KEYCODE_NAME) to the top window
                int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                android.view.Window.Callback window = dialogRoot != null ? dialog : top;
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
                break;
            case "back":
                if (dialogRoot != null) dialog.dismiss();
                else top.onBackPressed();
                break;
            case "launch": // the launcher icon again, after Home: the app's top activity stops, then comes back
                mStack.peek().pause().stop();
                idle();
                mStack.peek().restart().resume();
                break;
            case "broadcast":
                app.sendBroadcast(new Intent(arg));
                break;
            case "intent": // another app starts that activity intent
                String[] words = arg.split(" ");
                launch(intent(app, words, 0, words.length), -1, null);
                break;
            case "wait": // the phone's clock runs on for that many ms while the app works
                for (int ms = 0; ms < Integer.parseInt(arg); ms += 100) {
                    Thread.sleep(100);
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
                    run(app);
                }
                break;
            case "clock": // the phone's clock (wall clock and uptime) moves on that many hours at once
                org.robolectric.shadows.ShadowSystemClock.advanceBy(
                        java.time.Duration.ofMillis((long) (Double.parseDouble(arg) * 3600000)));
                break;
            case "wifi":
                wifi(app, "on".equals(arg));
                break;
            case "notification":
                notificationAction(app, arg);
                break;
            case "flag": // sent before the intent started (start)
                break;
            case "signin": // +signin=expire: the sign-in server ends all its sessions
                mSignIn.expireSessions();
                break;
            case "rotate":
                RuntimeEnvironment.setQualifiers(app.getResources().getConfiguration().orientation
                        == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
                mStack.peek().configurationChange(app.getResources().getConfiguration());
                if (mStack.peek().get() != top) { // recreated: its window is laid out as at the first start
                    mResults.put(mStack.peek().get(), mResults.remove(top));
                    mStack.peek().visible();
                }
                break;
            default:
                throw new IllegalArgumentException("start: unknown step " + step);
        }
    }

    /** The view with that id name in the showing dialog, else in the top activity's window. */
    private static View byId(Application app, View dialogRoot, Activity top, String name) {
        View v = dialogRoot == null ? null : dialogRoot.findViewById(id(app, name));
        return v != null ? v : top.getWindow().getDecorView().findViewById(id(app, name));
    }

    /**
     * Clicks the item titled TEXT of a showing pop-up menu, or of the last list pop-up (a spinner's), which
     * Robolectric records but never shows; false if there is none.
     */
    private static boolean popupItem(String text) {
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; menu != null && shadowOf(menu).isShowing() && i < menu.getMenu().size(); i++) {
            android.view.MenuItem item = menu.getMenu().getItem(i);
            if (item.isVisible() && text.contentEquals(item.getTitle())) {
                menu.dismiss();
                if (!item.isEnabled()) System.out.println("start: disabled " + text);
                else shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return true;
            }
        }
        android.widget.ListPopupWindow list = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
        android.widget.ListAdapter items = list == null ? null : ReflectionHelpers.getField(list, "mAdapter");
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (text.equals(String.valueOf(items.getItem(i)))) {
                android.widget.AdapterView.OnItemClickListener l = ReflectionHelpers.getField(list, "mItemClickListener");
                l.onItemClick(null, null, i, items.getItemId(i));
                return true;
            }
        }
        return false;
    }

    /**
     * The phone's Wi-Fi turned on (joined to the network of Host.joinWifi) or off as the system does: the
     * WifiManager's state, then the Wi-Fi state and network state broadcasts.
     */
    private static void wifi(Application app, boolean on) throws Exception {
        android.net.wifi.WifiManager wm = app.getSystemService(android.net.wifi.WifiManager.class);
        int was = wm.getWifiState();
        if (on) {
            Host.joinWifi(app);
        } else {
            wm.setWifiEnabled(false);
            shadowOf(wm).setConnectionInfo(org.robolectric.shadows.ShadowWifiInfo.newInstance());
        }
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, wm.getWifiState())
                .putExtra(android.net.wifi.WifiManager.EXTRA_PREVIOUS_WIFI_STATE, was));
        android.net.NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, on);
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /**
     * Waits (60 s at most) for a posted notification with an action titled TEXT, else one whose title is TEXT,
     * prints the notification's title and text, and sends the action's PendingIntent (the notification's content
     * intent), as a tap on it would.
     */
    private static void notificationAction(Application app, String title) throws Exception {
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        for (int round = 0; round < 600; round++) {
            for (int byTitle = 0; byTitle < 2; byTitle++) {
                for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
                    // Its title and text, or the texts of its own view (the DLNA share notification's).
                    StringBuilder text = new StringBuilder("\n");
                    for (String key : new String[] {"android.title", "android.text"}) {
                        if (n.extras.getCharSequence(key) != null) text.append(n.extras.getCharSequence(key)).append('\n');
                    }
                    if (text.length() == 1 && n.contentView != null) collectText(n.contentView.apply(app, null), text);
                    android.app.PendingIntent tap = byTitle == 1 && text.indexOf("\n" + title + "\n") >= 0
                            ? n.contentIntent : null;
                    for (android.app.Notification.Action a : n.actions == null || byTitle == 1
                            ? new android.app.Notification.Action[0] : n.actions) {
                        tap = title.contentEquals(a.title) ? a.actionIntent : tap;
                    }
                    if (tap != null) {
                        System.out.println("start: notification " + text.toString().trim().replace("\n", " / "));
                        tap.send();
                        return;
                    }
                }
            }
            idle();
            Thread.sleep(100);
        }
        throw new IllegalArgumentException("start: no notification " + title);
    }

    /** The app's id of that name, else Android's (list, button1). */
    private static int id(Application app, String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The view with that id name, else the shown view whose text is that text. */
    private static View find(View root, Application app, String idOrText) {
        int id = id(app, idOrText);
        View byId = id == 0 ? null : root.findViewById(id);
        if (byId != null && byId.isShown()) return byId;
        if (root.isShown() && root instanceof TextView
                && idOrText.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), app, idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    private long mLoadedId = -1;

    /**
     * Prints the media provider's rows after the row id (path, title, MIME type; none for Long.MAX_VALUE) and
     * gives the last row id.
     */
    private static long newMedia(Application app, long afterId) {
        long last = 0;
        try (android.database.Cursor c = app.getContentResolver().query(
                android.provider.MediaStore.Files.getContentUri("external"),
                new String[] {"_id", "_data", "title", "mime_type"}, null, null, "_id")) {
            while (c.moveToNext()) {
                last = c.getLong(0);
                if (last > afterId) {
                    System.out.println("start: media provider got " + c.getString(1) + " (title \""
                            + c.getString(2) + "\", " + c.getString(3) + ")");
                }
            }
        }
        return last;
    }

    private void report(String png) throws Exception {
        if (mLoadedId >= 0) {
            newMedia(RuntimeEnvironment.getApplication(), mLoadedId);
        }
        if (mStack.isEmpty()) {
            System.out.println("start: no activity shown");
            return;
        }
        View root = mStack.peek().get().getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("start: top " + mStack.peek().get().getComponentName().flattenToShortString());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("start: dialog\n");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        System.out.print(text);
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLACK); // the screen behind a window that draws no background
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) { // the dialog's window over the activity's, where it stands
            View over = dialog.getWindow().getDecorView();
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            android.graphics.Rect at = new android.graphics.Rect();
            android.view.Gravity.apply(lp.gravity == 0 ? android.view.Gravity.CENTER : lp.gravity, over.getWidth(),
                    over.getHeight(), new android.graphics.Rect(0, 0, w, h), lp.x, lp.y, at);
            canvas.translate(at.left, at.top);
            over.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: saved " + new File(png).getAbsolutePath());
    }

    private static void collectText(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
