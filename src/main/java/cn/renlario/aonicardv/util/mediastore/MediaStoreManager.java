/*
 * Copies lists of existing video or picture files into the device media store on a background
 * thread and reports progress to a callback on the main thread. Each batch call builds a fresh
 * single-thread executor and submits one task. That task walks the list, skips missing files and
 * files whose name already has a store entry, and hands the rest to MediaStoreUtils. The executor
 * is shut down right after submission, so its thread ends once the task finishes. The instance is
 * a process-wide singleton keeping the context from its first getInstance call, and cancelAll acts
 * on whichever executor was stored last.
 */
package cn.renlario.aonicardv.util.mediastore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 视图文件保存到指定文件夹
 *
 */
public class MediaStoreManager {
    private String TAG = MediaStoreManager.class.getSimpleName();
    private static final long KEEP_ALIVE_TIME = 0L;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread, in
     * posting order.
     */
    private Handler mHandler;
    /**
     * Replaced with a new executor on every batch call; earlier executors are no longer reachable
     * from this field.
     */
    private ThreadPoolExecutor mDecodeThreadPool;

    /**
     * Kept for the singleton's lifetime and used for ContentResolver work inside batch tasks.
     */
    private Context context;

    private static MediaStoreManager mManager;

    /**
     * Created lazily on the first call; later calls ignore their context argument and return the
     * instance holding the first context.
     */
    public static MediaStoreManager getInstance(Context context){
        if (mManager == null){
            mManager = new MediaStoreManager(context);
        }
        return mManager;
    }

    private MediaStoreManager(Context context){
        mHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Wraps one path in a one-element list and runs it as a normal batch.
     */
    public void addVideoToAlbum(final String path, final MediaStoreSaveCallBack callback){
        List<String> paths = new ArrayList<>();
        paths.add(path);
        addVideoToAlbum(paths, callback);
    }

    /**
     * 将存在的视频添加到相册
     * @param videoList 视频文件路径
     * @param callback
     */
    public void addVideoToAlbum(final List<String> videoList, final MediaStoreSaveCallBack callback){
        // A null or empty list returns without any callback, unlike addPictureToAlbum, which posts
        // onFailed(null).
        if (videoList == null || videoList.size() == 0){
            return;
        }

        // One core thread and an unbounded queue, so files in the batch are handled strictly one
        // after another.
        mDecodeThreadPool = new ThreadPoolExecutor(1,
                1,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                new LinkedBlockingQueue<Runnable>());

        final int total = videoList.size();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // onStart and the zero progress report are posted before any file is touched.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null){
                            callback.onStart();
                            callback.onProgress(0, total);
                        }
                    }
                });

                // The interrupt check lets shutdownNow stop the loop between files; a copy already
                // in progress is not cut short by this check.
                for (int i = 0; i < total && !Thread.currentThread().isInterrupted(); i++){
                    File video = new File(videoList.get(i));

                    final int current = i;
                    // Progress is posted before the file is handled, so for three files the
                    // callback sees 0/3, 1/3, 2/3, 3/3, with 3/3 arriving when the last file
                    // starts.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null){
                                callback.onProgress(current + 1, total);
                            }
                        }
                    });
                    if (video.exists()){
                        // Matching is by display name only, so any store entry with the same file
                        // name causes this file to be skipped.
                        if (!MediaStoreUtils.getVideoExists(context, video.getName())) {
                            mCurrentFile = video.getName();
                            // The boolean result is not checked, so a failed copy still counts
                            // toward progress and the batch still ends with onSuccess.
                            MediaStoreUtils.addVideoToAlbum(context, video );
                            mCurrentFile = null;
                        }
                    }
                }

                // Every callback goes through the main-looper handler, so onStart, each onProgress
                // and onSuccess arrive in order on the UI thread. A cancelled batch sends no
                // onSuccess.
                if (Thread.currentThread().isInterrupted()){
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null){
                            callback.onSuccess();
                        }
                    }
                });
            }
        };
        // The executor was just created, so it is not shut down yet and the task is accepted.
        if (!mDecodeThreadPool.isShutdown()){
            mDecodeThreadPool.execute(task);
        }
        // shutdown lets the submitted task run to completion and then lets the worker thread end;
        // the executor accepts nothing more.
        mDecodeThreadPool.shutdown();
    }

	public void addPictureToAlbum(String path, MediaStoreSaveCallBack callback) {
		List<String> paths = new ArrayList<>();
		paths.add(path);
		addPictureToAlbum(paths, callback);
	}

	/**
	 * Holds the display name of the file currently being copied and is null between copies;
	 * written from the worker thread.
	 */
	private String mCurrentFile;
    /**
     * 将存在的图片添加到相册
     * @param pictureList
     * @param callback
     */
    public void addPictureToAlbum(final List<String> pictureList, final MediaStoreSaveCallBack callback){
        // A null or empty list posts onFailed with a null path to the main thread instead of
        // starting a batch.
        if (pictureList == null || pictureList.size() == 0){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null){
						callback.onFailed(null);
					}
				}
			});
            return;
        }

		final int total = pictureList.size();
		mDecodeThreadPool = new ThreadPoolExecutor(1,
                1,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                new LinkedBlockingQueue<Runnable>());

        Runnable task = new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null){
                            callback.onStart();
                            callback.onProgress(0, total);
                        }
                    }
                });
                // Same interrupt-aware loop as the video batch, with progress posted before each
                // picture is checked.
                for (int i = 0; i < total && !Thread.currentThread().isInterrupted(); i++){
                    File picture = new File(pictureList.get(i));
                    final int current = i;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null){
                                callback.onProgress(current + 1, total);
                            }
                        }
                    });
                    if (picture.exists()){
                        // Skips the picture when a store image entry with the same display name
                        // exists.
                        if (!MediaStoreUtils.getPictureExists(context, picture.getName())) {
                            mCurrentFile = picture.getName();
                            // The copy result is ignored here too, so onSuccess follows even if
                            // some pictures failed.
                            MediaStoreUtils.addPictureToAlbum(context, picture);
                            mCurrentFile = null;
                        }
                    }
                }

                if (Thread.currentThread().isInterrupted()){
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null){
                            callback.onSuccess();
                        }
                    }
                });
            }
        };
        if (!mDecodeThreadPool.isShutdown()){
            mDecodeThreadPool.execute(task);
        }
        // Shut down right after submission, as in the video batch, so the thread ends after this
        // one task.
        mDecodeThreadPool.shutdown();
    }

    /**
     * 终止任务
     */
    public void cancelAll(){
        // Only the most recent executor is shut down. shutdownNow() interrupts a running batch,
        // which stops before its next file and sends no onSuccess.
        if(mDecodeThreadPool != null){
            mDecodeThreadPool.shutdownNow();
        }
    }
}
