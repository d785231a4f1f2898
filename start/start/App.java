package start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user runs it, under Robolectric: it starts from the manifest's launcher, every
 * activity of the app that the app starts is started in turn, and Back or finish() returns to the
 * one below, with its result; its services run too. What the app asks of other apps (camera, gallery, share) waits for
 * the user's answer. A user's input goes to the screen on top, whether an activity or a dialog.
 */
public class App {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final ShadowActivity.IntentForResult request;

        Screen(ActivityController<? extends Activity> controller, Activity caller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    private final Deque<Screen> mStack = new ArrayDeque<>();
    private final List<ServiceController<? extends Service>> mServices = new ArrayList<>();
    private Activity mExternalCaller;
    private ShadowActivity.IntentForResult mExternalRequest;

    /** Starts the stand-in server, then the launcher activity, and lets the app settle. */
    public static App launch() throws IOException {
        StandInServer.running();
        App app = new App();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        app.start(launcher, null, null);
        app.settle(3);
        return app;
    }

    public Activity activity() {
        return mStack.peek().controller.get();
    }

    /** What the app last asked of another app (camera, gallery, share), if still unanswered. */
    public Intent externalRequest() {
        return mExternalRequest == null ? null : mExternalRequest.intent;
    }

    /** The other app's answer to the app's last request. */
    public App answer(int resultCode, Intent data) {
        Activity caller = mExternalCaller;
        Intent request = mExternalRequest.intent;
        mExternalCaller = null;
        mExternalRequest = null;
        shadowOf(caller).receiveResult(request, resultCode, data);
        settle(2);
        return this;
    }

    /**
     * The device destroys this activity and makes it anew from its saved state, as it does when
     * the device turns or when it reclaims a screen in the background; results due to the old one
     * go to the new one.
     */
    public App recreate(Activity activity) {
        Activity recreated = null;
        for (Screen screen : mStack) {
            if (screen.controller.get() == activity) {
                recreated = screen.controller.recreate().get();
            }
        }
        List<Screen> screens = new ArrayList<>();
        for (Screen screen : mStack) {
            screens.add(new Screen(screen.controller, screen.caller == activity ? recreated : screen.caller, screen.request));
        }
        mStack.clear();
        mStack.addAll(screens);
        if (mExternalCaller == activity) {
            mExternalCaller = recreated;
        }
        settle(1);
        return this;
    }

    /** Runs the app for the given seconds of its clock, following the activities it starts. */
    public void settle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // What drawing a frame does: scrolls (a pager turning) move on, ended animations end.
            try {
                frame(activity().getWindow().getDecorView());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Each start is recorded for its activity and for the application: run it once.
            List<Intent> started = new ArrayList<>();
            for (Screen screen : mStack.toArray(new Screen[0])) {
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(screen.controller.get()).getNextStartedActivityForResult()) != null) {
                    started.add(next.intent);
                    start(next.intent, screen.controller.get(), next);
                }
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (!removeEqual(started, next)) {
                    start(next, null, null);
                }
            }
            // The app's services run as the device runs them, and end when they stop themselves.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(next);
            }
            for (ServiceController<? extends Service> service : new ArrayList<>(mServices)) {
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    mServices.remove(service);
                    service.destroy();
                }
            }
            while (mStack.size() > 1 && activity().isFinishing()) {
                // What the finishing activity posted runs before it is destroyed.
                shadowOf(Looper.getMainLooper()).idle();
                Screen finished = mStack.pop();
                finished.controller.pause().stop().destroy();
                mStack.peek().controller.restart().start().resume();
                if (finished.request != null && finished.request.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(finished.controller.get());
                    shadowOf(finished.caller).receiveResult(finished.request.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
        }
    }

    /**
     * Robolectric runs view animations on their own, outside drawing: a view removed while it
     * animated out stays among its parent's disappearing children, drawn over the screen, where a
     * device's drawing drops it at the animation's end.
     */
    private static void frame(View view) throws ReflectiveOperationException {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            Field disappearing = ViewGroup.class.getDeclaredField("mDisappearingChildren");
            disappearing.setAccessible(true);
            List<?> children = (List<?>) disappearing.get(view);
            if (children != null) {
                Method finish = ViewGroup.class.getDeclaredMethod("finishAnimatingView", View.class, Animation.class);
                finish.setAccessible(true);
                for (Object child : children.toArray()) {
                    if (((View) child).getAnimation() == null) {
                        finish.invoke(view, child, null);
                    }
                }
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static boolean removeEqual(List<Intent> intents, Intent intent) {
        for (Intent other : intents) {
            if (other.filterEquals(intent)) {
                intents.remove(other);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, ShadowActivity.IntentForResult request) {
        Class<? extends Activity> type;
        try {
            type = intent.getComponent() == null ? null : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            // Another app's screen: it answers when the user does.
            mExternalCaller = caller;
            mExternalRequest = request != null ? request : new ShadowActivity.IntentForResult(intent, -1, null);
            return;
        }
        if (singleTask(intent) && bringToFront(type, intent)) {
            return;
        }
        if (!mStack.isEmpty()) {
            mStack.peek().controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (!mStack.isEmpty()) {
            mStack.peek().controller.stop();
        }
        mStack.push(new Screen(controller, caller, request));
    }

    private static boolean singleTask(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    .launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A singleTask activity already started: the screens above it close and it gets the intent. */
    private boolean bringToFront(Class<? extends Activity> type, Intent intent) {
        boolean found = false;
        for (Screen screen : mStack) {
            found |= screen.controller.get().getClass() == type;
        }
        if (!found) {
            return false;
        }
        if (mStack.peek().controller.get().getClass() == type) {
            mStack.peek().controller.newIntent(intent);
            return true;
        }
        mStack.pop().controller.pause().stop().destroy();
        while (mStack.peek().controller.get().getClass() != type) {
            mStack.pop().controller.destroy();
        }
        mStack.peek().controller.newIntent(intent).restart().start().resume();
        return true;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            mServices.add(service);
            service.startCommand(0, mServices.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog on top, if one is showing. */
    private static Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The view with this id on the screen on top (the showing dialog, else the activity), one on screen first. */
    public View view(int id) {
        Dialog dialog = dialog();
        if (dialog != null && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        View root = activity().getWindow().getDecorView();
        View shown = shown(root, id);
        return shown != null ? shown : root.findViewById(id);
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public App click(int id) {
        view(id).performClick();
        settle(2);
        return this;
    }

    public App type(int id, String text) {
        ((TextView) view(id)).setText(text);
        return this;
    }

    /** Back closes the showing dialog, else goes to the activity. */
    public App back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        settle(2);
        return this;
    }

    /** Draws the screen on top into target/screens/NAME.png. */
    public File screenshot(String name) throws IOException {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
