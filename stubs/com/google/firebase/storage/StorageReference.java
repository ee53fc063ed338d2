/* Stand-in for Firebase Storage's reference (not served here): a path in a local folder, "storage" under the
 * current application's files dir. */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Copies the Uri's bytes (content:// or file://) to the reference's path, replacing an earlier file there.
     * The copy runs on the calling thread; success listeners run on the main thread.
     */
    public UploadTask putFile(Uri uri) {
        Task<UploadTask.TaskSnapshot> task;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File file = new File(new File(context.getFilesDir(), "storage"), path);
            file.getParentFile().mkdirs();
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            task = Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file)));
        } catch (Exception e) {
            task = Tasks.forException(e);
        }
        return new UploadTask(task);
    }
}
