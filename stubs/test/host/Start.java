/*
 * The start: a launcher that does Android's part under Robolectric, and no more. It launches
 * Loader, on a device with shared storage, through create, start and resume, starts and binds the
 * services that the app asks for,
 * runs the main looper, prints the app's log and the dialog on screen, then stops the activity.
 * The README's start command runs it; mvn test does not.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.belsavio.softskillers.Loader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The app's OBB directory, on the device's shared storage, which Robolectric's device lacks. */
    public static File obbDir() {
        if (RuntimeEnvironment.getApplication().getObbDir() == null) {
            ShadowEnvironment.addExternalDir("sdcard");
        }
        return RuntimeEnvironment.getApplication().getObbDir();
    }

    public static ActivityController<Loader> launch() throws ClassNotFoundException {
        obbDir();
        ActivityController<Loader> controller = Robolectric.buildActivity(Loader.class).create();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;

        while ((intent = application.getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();

            application.setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        }
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<Loader> controller = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on screen: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        controller.pause().stop().destroy();
    }
}
