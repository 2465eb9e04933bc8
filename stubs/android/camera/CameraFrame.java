/*
 * Stand-in for the device camera that the QR scanner (zbar.Capture2Activity) looks through. A
 * camera is a device that this build does not drive: what its lens sees is a picture file that a
 * run puts in place, camera.png in the app's files directory. A frame is that picture; with no
 * picture in place the lens sees nothing.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class CameraFrame {
    private CameraFrame() {
    }

    /** The picture that stands for what the lens sees. */
    public static File picture(Context context) {
        return new File(context.getFilesDir(), "camera.png");
    }

    /** The frame the lens sees now, or null when it sees nothing. */
    public static Bitmap take(Context context) {
        File picture = picture(context);
        return picture.isFile() ? BitmapFactory.decodeFile(picture.getPath()) : null;
    }
}
