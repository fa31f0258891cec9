/*
 * Static helpers with no shared state that do not call each other. They turn simple HTML into
 * styled text on old and new API levels, read a raw text resource, resolve a theme attribute, and
 * share either plain text or a snapshot of a view through the system chooser. shareCard draws the
 * view into a PNG in the cache directory and hands it out as a FileProvider content URI with a
 * read grant.
 */
package ua.dalmetix.biorhythms.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StaticMetod {

    /**
     * Parses simple HTML, so the day numbers wrapped in font color tags come out coloured.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // From Android N the one-argument form is deprecated. FROM_HTML_MODE_LEGACY gives the same
        // result it gave before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    /**
     * Returns the whole text of a raw resource, or null when the id is 0 or can't be read.
     */
    public static String readRawTextFile(Context context, int resId) {
        // Resource id 0 is never valid, so it gets null without asking Resources.
        if (resId == 0) return null;
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        // Decodes the stream as UTF-8 and appends at most 4096 chars per read. Try-with-resources
        // closes both the reader and the stream even when a read throws.
        try (InputStream stream = context.getResources().openRawResource(resId);
             Reader reader = new InputStreamReader(stream, "UTF-8")) {
            int count;
            while ((count = reader.read(buffer)) != -1) text.append(buffer, 0, count);
        } catch (Resources.NotFoundException | IOException e) {
            return null;
        }
        return text.toString();
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static TypedValue resolveAttr(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, an attribute that points at a resource is followed to that
        // resource's data instead of returning the reference.
        theme.resolveAttribute(attr, value, true);
        return value;
    }

    /**
     * Draws the view into cacheDir/images/card.png and shares that picture through the app's
     * FileProvider (authority: package name + ".fileprovider", paths in res/xml/file_paths.xml).
     */
    public static void shareCard(Activity activity, View view, String title) {
        // createBitmap rejects a zero width or height. Math.max keeps the bitmap at least 1x1, so
        // a view that has not been laid out gives a blank picture instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File dir = new File(activity.getCacheDir(), "images");
        dir.mkdirs();
        File file = new File(dir, "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // The bitmap is recycled whether compress succeeds or the write fails.
            bitmap.recycle();
        }

        // getUriForFile throws IllegalArgumentException unless the authority matches a declared
        // provider whose paths cover the file. The read grant flag lets the receiving app open the
        // URI.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
