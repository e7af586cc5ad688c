package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: starts the app under Robolectric as Android would (the manifest's application,
 * then its launcher activity, or the activity that an app-scheme link opens), prints what the screen shows and
 * writes a PNG of it. -Dstart.uri=link (for instance linecast://channel/1, or the first argument) opens the link;
 * -Dstart.png=file sets the PNG's path.
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("start.uri", args[0]);
        }
        Result result = new JUnitCore().run(AppScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
