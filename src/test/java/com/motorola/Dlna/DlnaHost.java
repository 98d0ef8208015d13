package com.motorola.Dlna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.motorola.Dlna.Dmc.DlnaDmcDeviceFinderService;
import com.motorola.android.dlna.DlnaEventLoop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;

/**
 * Test helper: the system's part for the DLNA services, which Robolectric only records. It
 * connects Wi-Fi, creates and binds services by their manifest actions, starts the services the app
 * starts, launches the activities it starts, destroys the services that stop, and runs the main looper while the simulated network answers.
 */
final class DlnaHost {
    final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> mActivities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();

    DlnaHost() {
        System.setProperty("dlnajni.network", "stubs/host/dlnajni-network.properties");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric ends each test with Application.onTerminate, which shuts the app's static
        // pool down, while the next test in the same sandbox keeps the app's statics; a phone
        // never calls onTerminate.
        ExecutorService pool = ReflectionHelpers.getStaticField(DLNAApplication.class, "threadPool");
        if (pool.isShutdown()) {
            ReflectionHelpers.setStaticField(DLNAApplication.class, "threadPool", Executors.newCachedThreadPool());
        }
    }

    /** Wi-Fi on and connected, with an address and an access point. */
    void wifiUp() throws Exception {
        Host.joinWifi(app);
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = mServices.get(cls.getName());
        if (c == null) {
            c = Robolectric.buildService(cls).create();
            mServices.put(cls.getName(), c);
        }
        return (T) c.get();
    }

    /** Makes bindService with that action reach the service, as the system does. */
    void bindable(Class<? extends Service> cls, String action) {
        IBinder binder = service(cls).onBind(new Intent(action));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action),
                new ComponentName(app, cls), binder);
    }

    /**
     * Runs the main looper, its clock kept with the real one, and the services until the condition
     * holds (false after 30 s: the machine may be busy).
     */
    boolean pump(BooleanSupplier until) throws Exception {
        long last = System.currentTimeMillis();
        for (long end = last + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                start(i);
            }
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                launch(i);
            }
            for (ServiceController<? extends Service> c : mServices.values().toArray(new ServiceController[0])) {
                if (shadowOf(c.get()).isStoppedBySelf()) {
                    mServices.remove(c.get().getClass().getName());
                    c.destroy();
                }
            }
            if (until.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    void start(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        if (ri == null) {
            return;
        }
        try {
            Service s = service(Class.forName(ri.serviceInfo.name).asSubclass(Service.class));
            s.onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends what the test started: the services, in the order of their creation, and the device
     * finder, then waits for the native event loop to end.
     */
    void shutdown() throws Exception {
        for (ServiceController<? extends Service> c : mServices.values()) {
            c.destroy();
        }
        mServices.clear();
        if (DlnaDmcDeviceFinderService.getInstance(app) != null) {
            DlnaDmcDeviceFinderService.getInstance(app).prepareForStop();
            DlnaDmcDeviceFinderService.stopService();
        }
        for (int i = 0; i < 500 && DlnaEventLoop.getInstance().isEventLoopRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void launch(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri != null) {
            try {
                mActivities.add(Robolectric.buildActivity(
                        Class.forName(ri.activityInfo.name).asSubclass(Activity.class), intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The last activity of that class that the app started, or null. */
    <T extends Activity> T activity(Class<T> cls) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (cls.isInstance(mActivities.get(i))) {
                return cls.cast(mActivities.get(i));
            }
        }
        return null;
    }

    boolean running(Class<? extends Service> cls) {
        return mServices.containsKey(cls.getName());
    }
}
