/*
 * Starts one app activity headlessly and saves a screenshot of it. main hands the activity name to
 * the Robolectric test method through a system property, runs only that method with JUnitCore,
 * prints any failure traces, and exits with 0 on success or 1 otherwise. start finds the activity
 * and builds it through setup, which takes it to resumed. It then idles the main looper,
 * optionally clicks a view looked up by id name, and draws the decor view into a bitmap.
 */
package ua.dalmetix.biorhythms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command, not a test: starts an activity of the manifest under Robolectric as Android
 * does (the launcher's intent, or the one named by its simple name), lets it settle, presses the
 * view whose id is named by launcher.click if one is, and writes a PNG of its screen, printing the
 * file's path.
 */
public class Launcher {

    public static void main(String[] args) {
        // With no argument the name is empty. The match below then looks for a name ending in a
        // bare dot, which no activity class name does, so the launch intent is kept.
        System.setProperty("launcher.activity", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Request.method(Screen.class, "start"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix the screen size and density, so the picture has the same pixel size on
     * every run. Native graphics mode makes drawing produce real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public static class Screen {

        @Test
        public void start() throws Exception {
            String name = System.getProperty("launcher.activity");
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
                // Every activity in the manifest is checked, and the last one whose name ends with
                // ".Name" wins. If none matches, the package's launch intent stays.
                if (info.name.endsWith("." + name)) intent = new Intent().setClassName(pkg, info.name);
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the tasks posted within three seconds of the paused clock, so the screen is
            // drawn after the activity has settled.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            String click = System.getProperty("launcher.click", "");
            if (!click.isEmpty()) {
                // getIdentifier returns 0 for an unknown name and findViewById then finds nothing.
                // A misspelt launcher.click value therefore fails the run with a
                // NullPointerException.
                activity.findViewById(activity.getResources().getIdentifier(click, "id", pkg)).performClick();
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            }

            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file goes into target under the working directory and is named after the
            // activity's simple name, for example target/screen-Compare.png. That directory has to
            // exist already.
            File file = new File(System.getProperty("user.dir"), "target/screen-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(file.getAbsolutePath());
        }
    }
}
