/*
 * Runs as a Robolectric test under ScreenTestBase and reads its inputs from system properties. It
 * signs in if asked, builds the extras, starts and settles the screen, prints texts() of its
 * window and draws the decor view to a PNG.
 */
package com.aldatec.customer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command, not a test: opens the screen named by -Dscreen (extras from
 * -Dextras="key=value;key:long=1;key:int=1;key:bool=true", signed in with -Dsignin=true) against the
 * backend stand-in, prints its visible texts and saves target/screens/(screen).png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher extends ScreenTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String name = System.getProperty("screen", "com.aldatec.customer.ui.activity.AboutActivity");
        // Signing in first means the screen finds a stored token from its first lifecycle call.
        if ("true".equals(System.getProperty("signin"))) signIn();
        Bundle extras = new Bundle();
        // Each pair splits at its first '=' and its key at its first ':'. So "id:long=42" puts the
        // long 42 under id, "note=a=b" puts the string "a=b", and a pair without '=' is skipped.
        // An unknown type falls back to a string.
        for (String pair : System.getProperty("extras", "").split(";")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
            key = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
            if (type.equals("long")) extras.putLong(key, Long.parseLong(value));
            else if (type.equals("int")) extras.putInt(key, Integer.parseInt(value));
            else if (type.equals("bool")) extras.putBoolean(key, Boolean.parseBoolean(value));
            else extras.putString(key, value);
        }
        Activity activity = start((Class<Activity>) Class.forName(name), extras);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(root)) System.out.println("   " + text);
        // start has already laid the decor view out, so its size gives the bitmap size; NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
