/*
 * Opens the launcher activity, follows the first activity it starts, and builds that one too. Then
 * it prints every visible text on that screen and saves the screen as a PNG. The qualifiers fix
 * the screen size and density so the picture has a set size, and native graphics mode makes
 * drawing produce real pixels.
 */
package com.zenmeza.qcst;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.timchat.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/** The README's start command: opens the launcher, prints what its first screen shows and saves its picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity launcher = open(SplashActivity.class);
        Intent first = next(launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(first.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(c, first).setup().get();
        System.out.println("The launcher opened " + c.getSimpleName() + ", which shows:");
        View root = screen.getWindow().getDecorView();
        print(root);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view onto a bitmap of its own size captures the whole window.
        root.draw(new Canvas(b));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Fails the run if PNG encoding reports failure.
            assertTrue(b.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Its picture: " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // A hidden view is skipped along with all its children, and an empty EditText prints its
        // hint in brackets.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) t = "[" + ((EditText) v).getHint() + "]";
            if (t.length() > 0) System.out.println(t);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
