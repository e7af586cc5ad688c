/*
 * Starts the app once under Robolectric with native graphics. Without the start.uri property it
 * sends the launcher intent, otherwise a browsable view intent for the link. It prints the
 * activity's class and the texts Screens.texts finds, then writes a PNG to start.png
 * (target/screen.png by default).
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linecast.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** What StartApp runs: one start of the app, printed and drawn. Not a test (surefire does not pick it up). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreen {

    @Test
    public void show() throws Exception {
        String uri = System.getProperty("start.uri");
        // The browsable category makes only activities that accept links from a browser match the
        // link.
        Intent intent = uri == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        Activity screen = Screens.launch(intent);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        Screens.png(screen, png);
        System.out.println("Drawn: " + png.getAbsolutePath());
    }
}
