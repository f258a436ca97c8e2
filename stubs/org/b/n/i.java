// Stand-in for the 3D engine org.b (not served by any registry): reads shader text from raw resources.
package org.b.n;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public class i {
    private static Context context;

    /** Set by each renderer. */
    public static void setContext(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    /** The text of a raw resource. */
    public static String a(int rawResource) {
        try (InputStream in = context.getResources().openRawResource(rawResource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Can't read raw resource " + rawResource, e);
        }
    }
}
