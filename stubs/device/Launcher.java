package device;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's launcher, which is not here: it does the device's part of starting
 * the app under Robolectric and prints what the screen shows. Run it by name:
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static final Map<Activity, ActivityController<?>> sControllers =
            new HashMap<Activity, ActivityController<?>>();

    @Test
    public void run() {
        print(start().getWindow().getDecorView());
    }

    /** Starts the app's MAIN/LAUNCHER activity, as the launcher does on a tap of its icon. */
    public static Activity start() {
        EmailAccountProvider.register();
        Context app = RuntimeEnvironment.getApplication();
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()));
    }

    /**
     * Starts the activity that from asked for last, as the device resolves its intent: from is
     * paused first, then stopped, and destroyed if it finished.
     */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        ActivityController<?> controller = sControllers.get(from);
        controller.pause();
        Activity next = start(intent);
        controller.stop();
        if (from.isFinishing()) {
            controller.destroy();
        }
        return next;
    }

    private static Activity start(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        if (intent.getData() != null) {
            intent.setDataAndType(intent.getData(), intent.resolveType(app.getContentResolver()));
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent,
                intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            throw new ActivityNotFoundException(intent.toString());
        }
        try {
            ActivityController<?> controller = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
            shadowOf(getMainLooper()).idle();
            sControllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new ActivityNotFoundException(info.activityInfo.name);
        }
    }

    /** Prints each text that shows on the screen, top to bottom. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
