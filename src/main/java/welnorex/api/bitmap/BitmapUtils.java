/*
 * Loads images for views off the main thread and hands them back on it, using a shared memory
 * cache, a disk cache and a pause switch for scrolling lists. display runs on the main thread: it
 * cancels the view's previous load, answers from memory when it can, and otherwise registers and
 * submits a BitmapLoadTask. On a pool thread the task reads or downloads the disk file, decodes it
 * within the size limit and caches it. It then posts back, and the result is applied only if the
 * task is still the view's latest. submit, run, pauseTasks and resumeTasks share the paused flag
 * and the waiting list under pauseLock.
 */
package welnorex.api.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadCallBack;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadFrom;
import welnorex.api.bitmap.bitmap.core.BitmapSize;
import welnorex.api.bitmap.bitmap.download.DefaultDownloader;
import welnorex.api.bitmap.bitmap.download.Downloader;
import welnorex.api.bitmap.util.IOUtils;

/**
 * 图片加载工具：http(s) 地址、本地文件（以 / 开头）和 assets/ 图片。
 * <p>
 * Looks in the memory cache (shared LruCache) first, then in the disk cache under the app's cache
 * dir (file name = MD5 of the uri), then downloads with {@link DefaultDownloader}. Decoding runs
 * off the main thread, never larger than the config's max size; the result is applied on the main
 * thread. Each view remembers its latest load, so a recycled list row never gets an older row's
 * image.
 */
public class BitmapUtils {

    /**
     * The downloader gets this as its default expiry. The expiry it returns becomes the cache
     * file's modification time, which run compares with the current time.
     */
    private static final long DEFAULT_EXPIRY = 30L * 24 * 60 * 60 * 1000;// 磁盘缓存默认30天
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Three daemon threads below normal priority run the loads of every BitmapUtils instance. So
     * at most three images download or decode at once, and the pool never keeps the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });

    /**
     * Shared by all instances and sized in bytes: one eighth of the heap limit, so a 256 MB heap
     * gives 32 MB. sizeOf counts each bitmap by its byte count, so eviction follows memory use.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The latest load of each view; only that load may apply its result. */
    private static final Map<View, BitmapLoadTask<?>> VIEW_TASKS = Collections.synchronizedMap(new WeakHashMap<View, BitmapLoadTask<?>>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final File diskCacheDir;
    private final Downloader downloader;
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

    // pause
    private final Object pauseLock = new Object();
    /**
     * Guarded by pauseLock together with pausedTasks, so a task cannot be queued after resumeTasks
     * has emptied the list and cleared the flag.
     */
    private boolean paused = false;
    private final List<BitmapLoadTask<?>> pausedTasks = new ArrayList<BitmapLoadTask<?>>();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(this.context.getCacheDir(), "bitmap_cache");
        this.downloader = new DefaultDownloader();
        downloader.setContext(this.context);
        downloader.setDefaultExpiry(DEFAULT_EXPIRY);
        downloader.setDefaultConnectTimeout(DEFAULT_TIMEOUT);
        downloader.setDefaultReadTimeout(DEFAULT_TIMEOUT);
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    /**
     * Must be called on the main thread. With a callBack the container is left to the callBack;
     * without one the bitmap (or the config's load-failed drawable) is put into it.
     */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        // The shared default config has no max size and no failure drawable. Loads without a
        // config therefore decode at screen size and, without a callback, set nothing on failure.
        BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;

        // A rebound view drops its older load
        BitmapLoadTask<?> oldTask = VIEW_TASKS.remove(container);
        if (oldTask != null) {
            // Cancelling before the uri check means even an empty uri or a memory-cache hit stops
            // the older load from overwriting this view later.
            oldTask.cancel();
        }

        if (TextUtils.isEmpty(uri)) {
            applyFailed(container, uri, config, callBack);
            return;
        }

        BitmapSize maxSize = getMaxSize(config);
        // The size is part of the key, so one uri shown at two max sizes is decoded and cached
        // twice, e.g. a.png#1080x1920 and a.png#200x200.
        String key = uri + "#" + maxSize.getWidth() + "x" + maxSize.getHeight();
        Bitmap cached = MEMORY_CACHE.get(key);
        if (cached != null) {
            // A hit is applied at once on the calling thread and registers no task, so the view
            // has no entry in VIEW_TASKS afterwards.
            applyCompleted(container, uri, cached, config, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }

        if (callBack == null) {
            // the row must not keep showing the image of the item it showed before
            setDrawable(container, null);
        }
        BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, key, maxSize, config, callBack);
        // The task must be registered before it is submitted, because run and the posted result
        // both check that the map still points to this task.
        VIEW_TASKS.put(container, task);
        submit(task);
    }

    /**
     * 暂停加载（列表滑动时）：tasks not yet started wait until {@link #resumeTasks()}.
     */
    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    /**
     * 恢复加载，并开始暂停期间等待的任务。
     */
    public void resumeTasks() {
        List<BitmapLoadTask<?>> tasks;
        synchronized (pauseLock) {
            paused = false;
            // The waiting tasks are copied and the list is cleared under the lock, then executed
            // outside it, so the lock is not held while tasks are handed to the executor.
            tasks = new ArrayList<BitmapLoadTask<?>>(pausedTasks);
            pausedTasks.clear();
        }
        for (BitmapLoadTask<?> task : tasks) {
            // Tasks cancelled while waiting, because their view was rebound, are dropped here
            // instead of run.
            if (!task.isCancelled()) {
                EXECUTOR.execute(task);
            }
        }
    }

    /** Runs the task now, or keeps it for resumeTasks() while paused. */
    private void submit(BitmapLoadTask<?> task) {
        synchronized (pauseLock) {
            if (paused) {
                pausedTasks.add(task);
                return;
            }
        }
        EXECUTOR.execute(task);
    }

    private BitmapSize getMaxSize(BitmapDisplayConfig config) {
        BitmapSize size = config.getBitmapMaxSize();
        // A size with a zero or negative side counts as unset, so the screen size is used instead.
        // The Math.max calls keep both sides positive for the sample-size loop in decodeFile.
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            return size;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new BitmapSize(Math.max(dm.widthPixels, 1), Math.max(dm.heightPixels, 1));
    }

    private static <T extends View> void applyCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
        // With a callback the container is left untouched. Without one, an ImageView gets the
        // bitmap and any other view gets it as its background.
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    private static <T extends View> void applyFailed(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        Drawable failed = config.getLoadFailedDrawable();
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, failed);
        } else if (failed != null) {
            setDrawable(container, failed);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    /** Disk cache file of a uri: MD5 of the uri under the app's cache dir. */
    private File getDiskCacheFile(String uri) {
        String name;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest(uri.getBytes("UTF-8"))) {
                // b & 0xff turns the signed byte into 0..255 so %02x prints exactly two digits (-1
                // becomes ff), giving a 32-character name.
                sb.append(String.format("%02x", b & 0xff));
            }
            name = sb.toString();
        } catch (Exception e) {
            name = String.valueOf(uri.hashCode());
        }
        return new File(diskCacheDir, name);
    }

    /**
     * Decodes the file with the largest power-of-two inSampleSize that keeps the bitmap within
     * maxSize.
     */
    private static Bitmap decodeFile(String path, BitmapSize maxSize) throws IOException {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        // A file the decoder cannot read leaves the bounds at zero or less and gives null, which
        // run reports as a failure.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The loop doubles the sample size until both sides fit. A 4000x3000 image with a
        // 1080x1920 limit tries 1 (4000 > 1080) and 2 (2000 > 1080), then stops at 4 (1000 and 750
        // fit), so it decodes at about 1000x750.
        while (options.outWidth / sampleSize > maxSize.getWidth() || options.outHeight / sampleSize > maxSize.getHeight()) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The file is opened a second time, because the bounds pass used up the first stream.
        return decodeStream(path, options);
    }

    private static Bitmap decodeStream(String path, android.graphics.BitmapFactory.Options options) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            return android.graphics.BitmapFactory.decodeStream(in, null, options);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 一次图片加载。The downloader stops when {@link #isCancelled()} or when
     * {@link #getTargetContainer()} is null (the view was rebound or collected).
     */
    public class BitmapLoadTask<T extends View> implements Runnable {

        private final WeakReference<T> containerReference;
        private final String uri;
        private final String cacheKey;
        private final BitmapSize maxSize;
        private final BitmapDisplayConfig config;
        private final BitmapLoadCallBack<T> callBack;
        /**
         * volatile because cancel runs on the main thread while run and the downloader read the
         * flag on a pool thread.
         */
        private volatile boolean cancelled = false;

        BitmapLoadTask(T container, String uri, String cacheKey, BitmapSize maxSize, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
            this.containerReference = new WeakReference<T>(container);
            this.uri = uri;
            this.cacheKey = cacheKey;
            this.maxSize = maxSize;
            this.config = config;
            this.callBack = callBack;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        void cancel() {
            cancelled = true;
        }

        /** The view this load is for, or null once the view has started another load or is gone. */
        public T getTargetContainer() {
            T container = containerReference.get();
            if (container == null || cancelled) {
                return null;
            }
            // An identity check: once display gives the view a newer task, or the result was
            // applied and the entry removed, this task no longer owns the view.
            return VIEW_TASKS.get(container) == this ? container : null;
        }

        /** Download progress; no caller shows it. */
        public void updateProgress(long total, long current) {
        }

        @Override
        public void run() {
            // Skips work for a view that was rebound, cancelled or collected while the task waited
            // in the executor queue.
            if (getTargetContainer() == null) {
                return;
            }
            synchronized (pauseLock) {
                // A task queued before pauseTasks is checked again here and parked, so pausing
                // also holds back tasks already handed to the executor.
                if (paused) {
                    pausedTasks.add(this);
                    return;
                }
            }

            Bitmap bitmap = null;
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            try {
                // Paths starting with / are decoded in place without disk caching, and from stays
                // URI for them.
                if (uri.startsWith("/")) {
                    // local file
                    bitmap = decodeFile(uri, maxSize);
                } else {
                    File cacheFile = getDiskCacheFile(uri);
                    // The modification time holds the expiry, so a file is fresh while that time
                    // is still in the future.
                    if (cacheFile.isFile() && cacheFile.lastModified() > System.currentTimeMillis()) {
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else if (!download(cacheFile)) {
                        // an expired cache file is still shown when the download fails
                        if (cacheFile.isFile()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            cacheFile = null;
                        }
                    }
                    if (cacheFile != null) {
                        bitmap = decodeFile(cacheFile.getPath(), maxSize);
                    }
                }
            } catch (Throwable e) {
                // Any error, including running out of memory while decoding, ends as a failed load
                // rather than ending the pool thread's task with an exception.
                bitmap = null;
            }
            if (bitmap != null) {
                // Cached even if the view has moved on, so the next display of the same uri and
                // size is served from memory.
                MEMORY_CACHE.put(cacheKey, bitmap);
            }

            final Bitmap result = bitmap;
            final BitmapLoadFrom loadFrom = from;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because display may have rebound the view
                    // between the post and this run.
                    T container = getTargetContainer();
                    if (container == null) {
                        return;
                    }
                    // Removing the entry lets the finished task be released, and the next display
                    // of this view finds nothing to cancel.
                    VIEW_TASKS.remove(container);
                    if (result != null) {
                        applyCompleted(container, uri, result, config, callBack, loadFrom);
                    } else {
                        applyFailed(container, uri, config, callBack);
                    }
                }
            });
        }

        /**
         * Downloads into a temp file, then moves it to cacheFile; the file's modification time
         * holds the expiry the downloader returned.
         */
        private boolean download(File cacheFile) throws Exception {
            if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
                return false;
            }
            // The temp file lives in the cache dir so renameTo stays within one directory, and a
            // half-written download never appears under the cache name.
            File tempFile = File.createTempFile("download", ".tmp", diskCacheDir);
            OutputStream out = null;
            long expiry = -1;
            try {
                out = new FileOutputStream(tempFile);
                // Exceptions from the downloader propagate to run, which treats them as a failed
                // load.
                expiry = downloader.downloadToStream(uri, out, this);
            } finally {
                IOUtils.closeQuietly(out);
            }
            // An expiry below zero marks a failed download, and an empty file is rejected too, so
            // neither one replaces the cache file.
            if (expiry < 0 || tempFile.length() == 0 || !tempFile.renameTo(cacheFile)) {
                tempFile.delete();
                return false;
            }
            cacheFile.setLastModified(expiry);
            return true;
        }
    }
}
