package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user runs it, under Robolectric: it starts from the manifest's launcher, every
 * activity the app starts is started in turn, and Back or finish() returns to the one below. A
 * user's input goes to the screen on top, whether an activity or a dialog.
 */
public class App {

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();

    /** Starts the stand-in server, then the launcher activity, and lets the app settle. */
    public static App launch() throws IOException {
        try {
            new StandInServer(Paths.get("stubs/server/data.json")).start(StandInServer.DEFAULT_PORT);
        } catch (java.net.BindException e) {
            // Already serving.
        }
        App app = new App();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        app.start(launcher);
        app.settle(3);
        return app;
    }

    public Activity activity() {
        return mStack.peek().get();
    }

    /** Runs the app for the given seconds of its clock, following the activities it starts. */
    public void settle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            while (mStack.size() > 1 && activity().isFinishing()) {
                mStack.pop().pause().stop().destroy();
                mStack.peek().restart().start().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (!mStack.isEmpty()) {
            mStack.peek().pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (!mStack.isEmpty()) {
                mStack.peek().stop();
            }
            mStack.push(controller);
        } catch (ClassNotFoundException e) {
            // Another app's screen, such as the share chooser: nothing to run here.
            if (!mStack.isEmpty()) {
                mStack.peek().resume();
            }
        }
    }

    /** The view with this id on the screen on top: the showing dialog, else the activity. */
    public View view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return activity().findViewById(id);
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

    public App back() {
        activity().onBackPressed();
        settle(2);
        return this;
    }

    /** Draws the screen on top into target/screens/NAME.png. */
    public File screenshot(String name) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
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
