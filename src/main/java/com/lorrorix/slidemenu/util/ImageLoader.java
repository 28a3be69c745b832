/*
 * Loads images from URLs into ImageView widgets, using a memory map keyed by URL, an on-disk file
 * cache and one background thread. On the caller's thread, displayImage answers from memory or
 * from a local file. Otherwise it shows the default image and queues a PhotoToLoad. PhotosLoader
 * takes queued entries, fetches and decodes them through getBitmap and decodeFile, rounds them
 * when asked, stores them in the map and posts a BitmapDisplayer to the view's Activity. The
 * queue's list is the shared lock and wait/notify monitor, and the thread starts on the first
 * queued request.
 */
package com.lorrorix.slidemenu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.Display;
import android.widget.ImageView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ImageLoader {

    /**
     * Keys are URLs and values are the bitmaps as shown, already rounded in rounded mode. The
     * synchronized wrapper guards single calls only, so iteration must hold the map's lock, as
     * clearLocalCache does.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private Context context;
    private int defaultImageId = R.drawable.arrow_icon;
    private int noImageFoundId = R.drawable.arrow_icon;
    /**
     * Stays null with the one-argument constructor, which never calls makeDirForCaching.
     */
    private File childCacheDir;
    /**
     * When false, getBitmap skips the disk and decodes straight from the network through
     * ImageOperations.
     */
    private boolean isDirectoryStructureCreated = false;
    /**
     * True makes decodeFile sample toward REQUIRED_SIZE. False samples toward the display size
     * instead, which needs an Activity as context.
     */
    private boolean scaleToSmallSize = true;
    private boolean isRounded = false;
    /**
     * Target edge in pixels for calculateInSampleSize when scaleToSmallSize is set.
     */
    final int REQUIRED_SIZE = 60;

    PhotosQueue photosQueue = new PhotosQueue();
    /**
     * A Thread can be started only once. queuePhoto starts it while it is still NEW, so after
     * stopThread it is never restarted by this object.
     */
    PhotosLoader photoLoaderThread = new PhotosLoader();

    /**
     * This constructor creates no cache directory and leaves the thread at its default priority,
     * so downloads go through ImageOperations without a disk copy.
     */
    public ImageLoader(Context context) {
        this.context = context;
    }

    public ImageLoader(Context context, String cacheDirName) {
        this.context = context;
        try {
            photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
            // Any failure here is only logged, so the loader still works, falling back to
            // network-only loading.
            makeDirForCaching(context, cacheDirName);
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [ImageLoader] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
        System.gc();
    }

    public ImageLoader(Context context, String cacheDirName, int defImage) {
        // Delegates first so the directory setup runs, then overrides the placeholder id.
        this(context, cacheDirName);
        defaultImageId = defImage;
    }

    public ImageLoader(Context context, String cacheDirName, int defImage, int noImageFound) {
        // Both ids default to the same drawable; this overload sets each one separately.
        this(context, cacheDirName);
        defaultImageId = defImage;
        noImageFoundId = noImageFound;
    }

    public void setScaleToSmallSizeFalse() {
        scaleToSmallSize = false;
    }

    public void setRounded(boolean isRounded) {
        this.isRounded = isRounded;
    }

    /**
     * Returns null for a null bitmap. Otherwise it returns a new ARGB_8888 copy whose corners are
     * transparent. The source bitmap is left unchanged.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = null;
        if(bitmap != null) {
            try {
                // The radius grows with height: with pixels 10, a 120-pixel-high bitmap gets
                // radius 20, an 80-pixel one gets 18, and a 40-pixel one keeps 10.
                if (bitmap.getHeight() > 99) {
                    pixels += 10;
                } else if (bitmap.getHeight() > 50) {
                    pixels += 8;
                }

                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = pixels;

                paint.setAntiAlias(true);
                // Clears the new canvas to fully transparent so the area outside the rounded
                // rectangle stays see-through.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN keeps the source pixels only where the white rounded rectangle was
                // painted, which cuts the corners off the image.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);

            } catch(Exception e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [getRoundedCornerBitmap] : " +
                        Calendar.getInstance().getTime() + ", " + e.getMessage() + "error to create rounded bitmap");
            }
        }
        return output;
    }

    /**
     * Prefers the external cache when storage is mounted, and falls back to the internal cache dir
     * when that attempt reports failure.
     */
    private void makeDirForCaching(Context context, String childDir) {
        boolean isAble = false;
        boolean isExternalCachable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(isExternalCachable) {
            isAble = createDirectoryStructure(context.getExternalCacheDir(), childDir);
        }
        if(!isAble) {
            isAble = createDirectoryStructure(context.getCacheDir(), childDir);
        }
        isDirectoryStructureCreated = isAble;
    }

    /**
     * Sets childCacheDir as a side effect even when it returns false. The result of mkdirs is
     * ignored, so true means no exception was thrown, not that the directory exists.
     */
    private boolean createDirectoryStructure(File baseDir, String childDir) {
        boolean isOkay = false;
        try {
            File appDir = new File(baseDir, "IceBreaker");
            childCacheDir = new File(appDir, childDir);
            if(!childCacheDir.exists()) childCacheDir.mkdirs();
            isOkay = true;
        } catch(Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [createDirectoryStructure] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
        return isOkay;
    }

    /**
     * A null or empty url shows the default image directly and queues nothing.
     */
    public void displayImage(String url, ImageView imageView)
    {
        try {
            if (url != null && !"".equals(url)) {
                Bitmap bitmap = cache.get(url);
                boolean fromMemoryCache = true;
                if (bitmap == null) {
                    fromMemoryCache = false;
                    // This file path under the external storage root is separate from
                    // childCacheDir. Files that getBitmap downloads are read back only by the
                    // loader thread, not here.
                    String fileName = String.valueOf(url.hashCode());
                    String path = Environment.getExternalStorageDirectory() + "/INLD/INLD/" + fileName;
                    File imgFile = new File(path);
                    // decodeFile logs a missing file and returns null, which sends the request on
                    // to the queue below.
                    bitmap = decodeFile(imgFile);
                }
                if(bitmap != null)
                {
                    // fromMemoryCache is true only for a memory-cache hit, which in rounded mode is
                    // already rounded and must not be rounded twice.
                    if (isRounded && !fromMemoryCache) {
                        Bitmap roundedBitmap = getRoundedCornerBitmap(bitmap, 10);
                        // Only in rounded mode is a file-decoded bitmap stored in memory. In plain
                        // mode, a later call decodes the file again.
                        cache.put(url, roundedBitmap);
                        imageView.setImageBitmap(roundedBitmap);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
                else
                {
                    // The request is queued before the placeholder is set, so the loader may
                    // finish first. The tag check in PhotosLoader is what ties the result to this
                    // view.
                    queuePhoto(url, imageView);
                    try {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), defaultImageId);
                        if (isRounded) {
                            bitmap = getRoundedCornerBitmap(bitmap, 10);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [displayImage][Resources] :" +
                                Calendar.getInstance().getTime() + ", " + e.getMessage());
                    }
                }

            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultImageId);
                if (isRounded) {
                    imageView.setImageBitmap(getRoundedCornerBitmap(bitmap, 10));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        } catch(Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [displayImage] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }


    /**
     * Holding the list's lock across Clean, enqueue and notifyAll means a loader waiting on the
     * same lock cannot miss the new entry.
     */
    private void queuePhoto(String url, ImageView imageView)
    {
        try {
            PhotoToLoad p = new PhotoToLoad(url, imageView);
            synchronized (photosQueue.photosToLoad) {
                // Drops older pending requests for this view, so only its latest URL is fetched.
                // For example, a recycled list row asks for A, then B, and only B stays queued.
                photosQueue.Clean(imageView);
                photosQueue.enqueue(p);
                photosQueue.photosToLoad.notifyAll();
            }

            if(photoLoaderThread.getState() == Thread.State.NEW)
                photoLoaderThread.start();
        } catch(Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [queuePhoto] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * Returns null on any exception, including a null url or a failed download. The caller then
     * shows the no-image drawable.
     */
    private Bitmap getBitmap(String url)
    {
        try {
            if(isDirectoryStructureCreated) {
                // The file name is the URL's hashCode as a decimal string, so the same URL always
                // maps to the same file in childCacheDir.
                String filename = String.valueOf(url.hashCode());
                File f = new File(childCacheDir, filename);

                Bitmap b = decodeFile(f);
                // A file already on disk is decoded without any network access.
                if(b != null) return b;

                try (InputStream is = new URL(url).openStream();
                     OutputStream os = new FileOutputStream(f)) {
                    CopyStream(is, os);
                } catch (IOException e) {
                    // Removes the partly written file so a later call does not decode a truncated
                    // image. The rethrow is then logged by the outer catch.
                    f.delete();
                    throw e;
                }
                return decodeFile(f);
            } else {
                return ImageOperations(url);
            }
        } catch(Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [getBitmap] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the file twice: once for its bounds only, then again for the real decode with the
     * computed sample size. A missing or unreadable file gives null.
     */
    public Bitmap decodeFile(File f)
    {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            int scale;
            if (scaleToSmallSize) {
                scale = calculateInSampleSize(options, REQUIRED_SIZE, REQUIRED_SIZE);
            } else {
                // This cast assumes the context passed to the constructor is an Activity. A plain
                // Context would make it fail here.
                Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
                scale = calculateInSampleSize(options, display.getWidth(), display.getHeight());
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inJustDecodeBounds = false;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [decodeFile] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
        return null;
    }

    /**
     * An interrupt during wait ends the loop through the InterruptedException catch. Between
     * items, the Thread.interrupted check ends it instead.
     */
    public void stopThread() {
        try {
            photoLoaderThread.interrupt();
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [stopThread] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * A FIFO list of pending requests. Its methods do no locking of their own.
     */
    public class PhotosQueue {
        private LinkedList<PhotoToLoad> photosToLoad = new LinkedList<PhotoToLoad> ();

        public boolean isEmpty() {
            return photosToLoad.size() == 0;
        }

        /**
         * Callers lock photosToLoad around enqueue, dequeue and Clean.
         */
        public void enqueue(Object object) {
            photosToLoad.add((PhotoToLoad) object);
        }

        /**
         * On an empty list, get throws, the error is logged and null is returned.
         */
        public Object dequeue() {
            Object object = null;
            try {
                object = photosToLoad.get(0);
                photosToLoad.remove(0);
            } catch (Exception e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [dequeue] : " +
                        Calendar.getInstance().getTime() + ", " + e.getMessage());
            }
            return object;
        }

        public Object peek() {
            try {
                return photosToLoad.get(0);
            }catch (Exception e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [peek] : " +
                        Calendar.getInstance().getTime() + ", " + e.getMessage());
                return null;
            }
        }

        public void Clean(ImageView view) {
            int i = 0;
            try {
                // i advances only when nothing was removed, because removal shifts the next entry
                // down into slot i.
                while(i < photosToLoad.size()) {
                    if(photosToLoad.get(i).imageView == view)
                        photosToLoad.remove(i);
                    else ++i;
                }
            } catch(Exception e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [Clean] : " +
                        Calendar.getInstance().getTime() + ", " + e.getMessage());
            }
        }
    }

    private static class PhotoToLoad {
        public String url;
        public ImageView imageView;


        public PhotoToLoad(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    class PhotosLoader extends Thread {
        @Override
        public void run() {
            try {
                do {
                    synchronized (photosQueue.photosToLoad) {
                        if (photosQueue.photosToLoad.size() == 0) {
                            // wait releases the lock so queuePhoto can add entries. The size is
                            // checked again after waking before anything is dequeued.
                            photosQueue.photosToLoad.wait();
                        }
                    }
                    if (photosQueue.photosToLoad.size() != 0) {
                        PhotoToLoad photoToLoad;
                        synchronized (photosQueue.photosToLoad) {
                            photoToLoad = (PhotoToLoad) photosQueue.dequeue();
                        }
                        // Done outside the lock so a slow download does not block queuePhoto on
                        // the UI thread.
                        Bitmap bmp = getBitmap(photoToLoad.url);
                        if (bmp != null) {
                            if(isRounded) {
                                bmp = getRoundedCornerBitmap(bmp, 10);
                            }
                            // Cached even when the view's tag no longer matches, so a later
                            // displayImage for this URL hits memory.
                            cache.put(photoToLoad.url, bmp);
                        }
                        Object tag = photoToLoad.imageView.getTag();

                        // only show the result if the view still waits for this url
                        if (tag != null && ((String)tag).equals(photoToLoad.url)) {
                            BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(bmp, photoToLoad.imageView, photoToLoad.url);
                            // The view's context must be an Activity, since the result can touch
                            // the view only on the UI thread.
                            Activity a = (Activity)photoToLoad.imageView.getContext();
                            a.runOnUiThread(bitmapDisplayer);
                        }
                    }
                    // interrupted also clears the flag. Checked once per pass, after any item has
                    // been handled.
                    if (Thread.interrupted()) break;
                } while(true);
            } catch (InterruptedException e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [PhotosLoader] [run]: " +
                        Calendar.getInstance().getTime() + ", " + e.getMessage());
            }
        }
    }

    /**
     * Frees memory first, then deletes the top-level files in childCacheDir. With the one-argument
     * constructor, childCacheDir is null and the listing step ends in the logged exception.
     */
    public void clearCache() {
        clearLocalCache();
        try {
            File[] files = childCacheDir.listFiles();
            if(files != null) {
                for(File f : files) deleteFile(f);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [clearCache] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    public void clearLocalCache() {
        try {
            if(cache != null) {
                // Held while iterating because the synchronized map requires the caller to lock it
                // for any traversal.
                synchronized (cache) {
                    for(String key : cache.keySet()) {
                        // recycle frees each bitmap's pixels. Views still showing one of them must
                        // not draw it afterwards.
                        cache.get(key).recycle();
                    }
                    cache.clear();
                }
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [clearLocalCache] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    private void deleteFile(File f) {
        try {
            f.delete();
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [deleteFile] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * The stream is copied in 1 KB chunks until read returns -1. Errors are logged and rethrown,
     * so the caller deletes the partly written file.
     */
    private void CopyStream(InputStream is, OutputStream os) throws IOException {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            while(true) {
                // read may return fewer than 1024 bytes, so only count bytes are written. For
                // example, a 2500-byte body is written as 1024, 1024 and 452.
                int count = is.read(bytes, 0, buffer_size);
                if(count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch(Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [CopyStream] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
            throw e;
        }
    }

    /**
     * Runs on the UI thread and sets the final image. A null bitmap means the download or decode
     * failed, so the no-image drawable is shown instead.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        private String url;
        public BitmapDisplayer(Bitmap b, ImageView i, String url) {
            bitmap = b;
            imageView = i;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                if (bitmap != null) {
                    if(isRounded) {
                        bitmap = getRoundedCornerBitmap(bitmap, 10);
                        // Replaces the cache entry that the loader thread stored for this URL with
                        // the bitmap produced here.
                        cache.put(url, bitmap);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), noImageFoundId);
                    if (isRounded) {
                        imageView.setImageBitmap(getRoundedCornerBitmap(bmp, 10));
                    } else {
                        imageView.setImageBitmap(bmp);
                    }
                }
            } catch (Exception e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [BitmapDisplayer][run] : " +
                        Calendar.getInstance().getTime() + ", " + e.getMessage());
            }
        }
    }

    /**
     * Decodes straight from the network with no sampling and no disk copy. If fetch throws or its
     * content is not an InputStream, the error is logged and null is returned.
     */
    private Bitmap ImageOperations(String url){
        Bitmap bmp = null;
        try (InputStream is = (InputStream) fetch(url)) {
            bmp = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [ImageLoader] [ImageOperations] : " +
                    Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
        return bmp;
    }

    /**
     * The read timeout is 60 seconds and the connect timeout 120 seconds. getContent returns
     * whatever object the connection's content handler produces.
     */
    private Object fetch(String url) throws MalformedURLException, IOException, FileNotFoundException, UnknownHostException, Exception {
        URL newURL = new URL(url);
        Object content = null;
        try {
            URLConnection connection = newURL.openConnection();
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000 * 2);
            content = connection.getContent();
        } catch (MalformedURLException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (UnknownHostException e) {
            throw e;
        }
        return content;
    }

    /**
     * Picks a sample size from the shorter edge. A 400x300 image with 60x60 gives round(300/60) =
     * 5. A 100x40 image enters because the width exceeds 60 and gives round(40/60) = 1.
     * BitmapFactory treats any result below 1 as 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }
}
