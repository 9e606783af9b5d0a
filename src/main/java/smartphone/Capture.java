/*
 * Runs the camera once and answers with the picture's file Uri. onCreate names a new JPEG in the
 * app's external pictures folder, keeps its file Uri in MyApps.pictureFile and has the camera
 * write to it through a content Uri. onActivityResult replies with the stored Uri or a cancel,
 * then finishes.
 */
package smartphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import application.MyApps;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one picture with the device camera into a new file, and returns that file's Uri as the
 * result data; a cancelled shot returns RESULT_CANCELED. The camera writes through this app's
 * FileProvider.
 */
public class Capture extends Activity {
    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the camera request is already pending, and
        // launching it again would start a second shot.
        if (savedInstanceState == null) {
            // The name carries the time down to milliseconds, so two shots in the same second
            // still get different files.
            String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
            // Kept in the shared MyApps field rather than in this activity, so the Uri outlives a
            // recreation of this activity while the camera runs.
            MyApps.pictureFile = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match this app's FileProvider, and the folder must be among its
            // shared paths, or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.dorretor.wim.capture", file));
            // Lets the camera app write through the content Uri it receives.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored, and the activity stays open.
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK)
                setResult(RESULT_OK, new Intent().setData(MyApps.pictureFile));
            else
                setResult(RESULT_CANCELED);
            finish();
        }
    }
}
