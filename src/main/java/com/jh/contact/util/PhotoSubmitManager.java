/*
 * Turns a gallery pick or a camera shot into a local image path and passes it to a registered
 * PicCallBack. The caller gets the shared instance with its BaseActivity, registers the callback
 * and the camera output path with setPicCallBack, and forwards its activity result to
 * resultWithCode. That method resolves the picked file and rejects unlisted extensions with a
 * toast. A background task then shrinks files over 150 KB into the image cache, preloads a 100x100
 * thumbnail and reports the final path.
 */
package com.jh.contact.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.util.Md5Util;
import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.exception.JHException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoSubmitManager {
    private Context context;
    /**
     * Request codes the caller must use when launching the gallery and the camera, since
     * resultWithCode only acts on these two values.
     */
    public static int RESULT_LOAD_IMAGE = 1000;
    public static int RESULT_LOAD_CAMERA = 2000;
    private PicCallBack picCallBack;
    /**
     * Cache folder for copies and shrunk images, built in the constructor from the external
     * storage root, the package name and an image folder, e.g. <root>/<package>/image/ with a
     * trailing separator.
     */
    private String IMAGE_CACHE_PATH = "";
    /**
     * Static, so the camera output path given to setPicCallBack is the one resultWithCode uses
     * when the camera result arrives; it has to be set before that result comes back.
     */
    private static String picPath = "";

    private static PhotoSubmitManager instance;

    public PicCallBack getPicCallBack() {
        return picCallBack;
    }

    public void setPicCallBack(PicCallBack picCallBack, String filePath) {
        this.picCallBack = picCallBack;
        picPath = filePath;
    }

    private PhotoSubmitManager(Context context) {
        this.context = context;
        IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + context.getPackageName()
                + File.separator
                + "image" + File.separator;
    }

    /**
     * The latest caller's Context is kept. resultWithCode later casts it to BaseActivity, so that
     * Context must be a BaseActivity.
     */
    public static PhotoSubmitManager getInstance(Context pContext) {
        if (instance == null) {
            instance = new PhotoSubmitManager(pContext);
        }
        instance.context = pContext;

        return instance;
    }

    public void resultWithCode(int requestCode, int resultCode,
            Intent data) {
        // Results with any other request code, or with a result other than RESULT_OK, are ignored
        // in both branches.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            // A pick with no file path (provider-backed) is copied into the image cache first.
            if (TextUtils.isEmpty(picturePath)) {
                // The copy is named after the MD5 of the current time in milliseconds with a .jpg
                // suffix, and mkdirs creates the cache folder if it is not there yet.
                String copy = IMAGE_CACHE_PATH + Md5Util.getMD5Str(System.currentTimeMillis() + "") + ".jpg";
                new File(IMAGE_CACHE_PATH).mkdirs();
                try (InputStream in = context.getContentResolver().openInputStream(selectedImage);
                        OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    picturePath = copy;
                } catch (IOException e) {
                    // On a failed copy the error is only printed and picturePath keeps its empty
                    // value.
                    e.printStackTrace();
                }
            }
            // A non-empty path is rejected only if it ends with none of the listed suffixes,
            // compared in lower case; e.g. photo.JPG passes, while clip.mp4 gets the error toast.
            if (!TextUtils.isEmpty(picturePath)
                    && (!picturePath.toLowerCase().endsWith("png")
                            && !picturePath.toLowerCase().endsWith("jpg") && !picturePath
                                .toLowerCase().endsWith("bmp"))
                    && !picturePath.toLowerCase().endsWith("dib")
                    && !picturePath.toLowerCase().endsWith("jpeg")
                    && !picturePath.toLowerCase().endsWith("jfif")
                    && !picturePath.toLowerCase().endsWith("jpe")
                    && !picturePath.toLowerCase().endsWith("tif")
                    && !picturePath.toLowerCase().endsWith("tiff")
                    && !picturePath.toLowerCase().endsWith("gif")
                    && !picturePath.toLowerCase().endsWith("swf")
                    && !picturePath.toLowerCase().endsWith("svg")) {
                cursor.close();
                BaseToastV
                        .getInstance(context.getApplicationContext())
                        .showToastShort(
                                context.getResources().getString(
                                        R.string.errorimage));
            } else {
                cursor.close();
                ((BaseActivity) context)
                        .excuteTask(new RearrangeGalleryPhotoTask(
                                picturePath));
            }
        } else if (requestCode == RESULT_LOAD_CAMERA
                && resultCode == Activity.RESULT_OK) {
            ((BaseActivity) context)
                    .excuteTask(new RearrangeCameraPhotoTask(picPath));
        }
    }

    /**
     * Background step for a gallery pick: doTask decides the final path and success reports it to
     * the callback.
     */
    private class RearrangeGalleryPhotoTask extends BaseTask {
        /**
         * Size limit in KB: larger files are shrunk into the cache, and smaller or equal ones are
         * used in place.
         */
        private int compressedSize = 150;
        private String picturePath;
        private String fileName;

        private RearrangeGalleryPhotoTask(String picturePath) {
            this.picturePath = picturePath;
        }

        @Override
        public void fail(String pMessage) {
            super.fail(pMessage);
        }

        @Override
        public void success() {
            super.success();
            if (picCallBack != null) {
                // fileName is set by doTask, and the original path is the fallback when it was
                // never assigned; the bitmap argument is null here.
                if (fileName != null) {
                    picCallBack.callBack(fileName, null);
                }else
                picCallBack.callBack(picturePath, null);
            }
        }

        @Override
        public void doTask() throws JHException {
            File srcPath = new File(picturePath);
            if (srcPath.exists()
                    && (srcPath.length() / 1024) > compressedSize) {
                // The shrunk copy gets an MD5-of-time name plus the source's extension taken from
                // its last dot, so a .png source gives a .png copy.
                fileName = IMAGE_CACHE_PATH
                        + Md5Util.getMD5Str(System.currentTimeMillis() + "")
                        + picturePath.substring(picturePath.lastIndexOf('.'));
                File file = new File(fileName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                ViewUtil.zoomImage(picturePath, 1024, 768, compressedSize,
                        file);
            } else {
                fileName = picturePath;
            }
            ImageLoader.getInstance(context).preLoadImage(fileName, 100, 100);
        }
    }

    /**
     * Same flow as the gallery task, but for the camera output path, with larger 1280x960 bounds
     * and removal of the original camera file once a shrunk copy has been reported.
     */
    private class RearrangeCameraPhotoTask extends BaseTask {
        private int compressedSize = 150;
        private String photoPath;
        private String fileName;

        private RearrangeCameraPhotoTask(String photoPath) {
            this.photoPath = photoPath;
        }

        @Override
        public void fail(String pMessage) {
            super.fail(pMessage);
        }

        @Override
        public void success() {
            super.success();
            if (picCallBack != null) {
                if (fileName != null) {
                    picCallBack.callBack(fileName, null);
                }else
                picCallBack.callBack(photoPath, null);
            }
            // Repeats the over-150 KB test from doTask, so the original is deleted only when a
            // shrunk copy was made, and only after the callback has received the copy's path.
            File photofile = new File(photoPath);
            if (photofile.exists()
                    && (photofile.length() / 1024) > compressedSize) {
                photofile.delete();
            }
        }

        @Override
        public void doTask() throws JHException {
            File srcPath = new File(photoPath);
            if (srcPath.exists() && (srcPath.length() / 1024) > compressedSize) {
                fileName = IMAGE_CACHE_PATH
                        + Md5Util.getMD5Str(System.currentTimeMillis() + "")
                        + photoPath.substring(photoPath.lastIndexOf('.'));
                File file = new File(fileName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                ViewUtil.zoomImage(photoPath, 1280, 960, compressedSize,
                        file);
            } else {
                fileName = photoPath;
            }
            ImageLoader.getInstance(context).preLoadImage(fileName, 100, 100);
        }
    }

    /**
     * Receiver of the final image path; every call in this class passes null for the bitmap.
     */
    public interface PicCallBack {
        public void callBack(String path, Bitmap picBitmap);
    }
}
