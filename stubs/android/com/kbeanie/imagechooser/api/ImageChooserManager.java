// Stand-in for the kbeanie image chooser library's ImageChooserManager: starts the gallery (291) or
// the camera (294) from a fragment, copies the chosen image into app storage, writes a thumbnail
// and tells the listener.
package com.kbeanie.imagechooser.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private static final int PICK = 291;
    private static final int CAPTURE = 294;
    private static final int THUMBNAIL_SIZE = 1024;

    private final Fragment fragment;
    private final int type;
    private ImageChooserListener listener;
    private File capturedFile;

    public ImageChooserManager(Fragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing, whereas the library's choose returns the path of the file a capture will be
     * written to.
     */
    public void choose() throws Exception {
        if (fragment == null || listener == null) {
            throw new IllegalStateException("A fragment and a listener are needed");
        }
        Intent intent;
        if (type == CAPTURE) {
            capturedFile = new File(directory(), "capture_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
        } else if (type == PICK) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        fragment.startActivityForResult(intent, type);
    }

    /**
     * Runs at once on the calling thread and calls the listener before returning; the library does
     * this work on a background thread and calls the listener from there.
     */
    public void submit(int requestCode, Intent data) {
        ChosenImage image;
        try {
            File original;
            if (requestCode == CAPTURE) {
                original = capturedFile;
                if (original == null || !original.isFile()) {
                    throw new IOException("No captured image");
                }
            } else {
                if (data == null || data.getData() == null) {
                    throw new IOException("No image picked");
                }
                original = new File(directory(), "image_" + System.currentTimeMillis() + ".jpg");
                InputStream in = context().getContentResolver().openInputStream(data.getData());
                if (in == null) {
                    throw new IOException("Can not read " + data.getData());
                }
                copy(in, new FileOutputStream(original));
            }
            image = new ChosenImage(writeThumbnail(original).getPath());
        } catch (Exception e) {
            listener.onError(String.valueOf(e.getMessage()));
            return;
        }
        listener.onImageChosen(image);
    }

    private File writeThumbnail(File original) throws IOException {
        File thumbnail = new File(original.getParentFile(), "thumbnail_" + original.getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
        if (bitmap == null) {
            // Not decodable here: the copy itself serves as the thumbnail.
            copy(new FileInputStream(original), new FileOutputStream(thumbnail));
            return thumbnail;
        }
        float scale = (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        OutputStream out = new FileOutputStream(thumbnail);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        return thumbnail;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private Context context() {
        return fragment.getActivity();
    }

    private File directory() {
        File directory = context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = context().getFilesDir();
        }
        directory.mkdirs();
        return directory;
    }
}
