/*
 * Starts the app the way the system would, then dumps what the screen shows. It registers two
 * library content providers first and builds the launcher activity after them. It waits for the
 * sync wheel to stop being visible, then prints the visible text of the activity and of any dialog
 * on top. Last, it renders the activity's window to a PNG file.
 */
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;
import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host would: the manifest's library providers, then the launcher
 * activity. Needs the stubs/site documents served on this machine (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The providers are set up before the activity so that their library initialisation has
        // already run when the activity starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.synerex.newsliceoaristoteleroma.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.synerex.newsliceoaristoteleroma.androidx-startup");
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        View wheel = activity.findViewById(R.id.syncWheel);
        // The wait is at most 100 rounds of 100 ms, about ten seconds. Each round idles the main
        // looper so that posted work, such as hiding the wheel, can run.
        for (int i = 0; i < 100 && wheel.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window, so its views are not under the activity's decor view and
        // must be printed separately.
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view. At mdpi one dp is one pixel, so the
        // configured qualifiers give a 360 by 1100 dp screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first and prints each visible TextView that has text. Button text
     * is wrapped in square brackets.
     */
    static void print(View view) {
        // Returning early on a view that is invisible or gone skips its whole subtree, because its
        // children cannot be seen either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println((view instanceof Button ? "[" : "") + ((TextView) view).getText()
                    + (view instanceof Button ? "]" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
