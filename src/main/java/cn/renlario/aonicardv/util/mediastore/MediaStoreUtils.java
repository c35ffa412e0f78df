/*
 * Reads and writes the device media store through ContentResolver: existence checks by display
 * name, deleting a video entry, and copying a local file into a new image or video entry. The
 * check methods return true when at least one row matches. The add methods insert a row carrying
 * the file name and then stream the file's bytes into it, removing the row if the copy throws.
 * MediaStoreManager calls the check first and the add only when no row matched.
 */
package cn.renlario.aonicardv.util.mediastore;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 媒体文件保存
 */
public class MediaStoreUtils {

    /**
     * 判断视频是否存在
     * @param context
     * @param displayName 视频名称
     * @return
     */
    public static boolean getVideoExists(Context context, String displayName) {
        // The columns only give the query something to return; the answer depends on whether a row
        // exists, not on their values.
        String[] VIDEO_STORE_PROJECTION = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};

        ContentResolver contentResolver = context.getContentResolver();
        String selection = MediaStore.Video.Media.DISPLAY_NAME + "=?";
        // String.valueOf on a null name gives the text "null", so a null name searches for that
        // literal name.
        String[] selectionArgs = {String.valueOf(displayName)};
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

        // The query may return null, which the next line treats as no match.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_STORE_PROJECTION, selection, selectionArgs, sortOrder);
        // True when at least one row matches; the sort order has no effect on this result.
        boolean exists = cursor != null && cursor.moveToFirst();
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * 判断图片是否存在
     * @param context
     * @param displayName 图片名称
     * @return
     */
    public static boolean getPictureExists(Context context, String displayName) {
        String[] IMAGE_STORE_PROJECTION = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};

        ContentResolver contentResolver = context.getContentResolver();
        // Exact display-name match against image entries, mirroring getVideoExists.
        String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
        String[] selectionArgs = {String.valueOf(displayName)};
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_STORE_PROJECTION, selection, selectionArgs, sortOrder);
        // True when at least one image row shares the name.
        boolean exists = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * 删除视频文件
     * @param context
     * @param displayName 文件名称
     * @return
     */
    public static boolean deleteVideoFile(Context context, String displayName) {
        // Runs the same display-name query as getVideoExists and deletes the newest matching video
        // entry; true when one was deleted.
        String[] VIDEO_STORE_PROJECTION = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};

        ContentResolver contentResolver = context.getContentResolver();
        String selection = MediaStore.Video.Media.DISPLAY_NAME + "=?";
        String[] selectionArgs = {String.valueOf(displayName)};
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_STORE_PROJECTION, selection, selectionArgs, sortOrder);
        boolean exists = cursor != null && cursor.moveToFirst();
        // Column 0 is the _ID in the projection, the value needed to build the entry's content
        // Uri.
        long id = exists ? cursor.getLong(0) : -1;
        if (cursor != null) {
            cursor.close();
        }
        // The delete only runs when a row was found, because && short-circuits, so the -1
        // placeholder id is never used.
        return exists && contentResolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null, null) > 0;
    }

	/**
	 * 将已存在的图片文件添加到相册
	 * @param context
	 * @param file
	 * @return
	 */
	public static boolean addPictureToAlbum(Context context, File file) {
		// A missing source file returns false before anything is inserted into the store.
		if (!file.exists()) {
			return false;
		}

		//需要更新的文件属性
		ContentValues values = new ContentValues();
		// The display name is the value getPictureExists later matches on, so it keeps the
		// duplicate check working.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.DESCRIPTION, file.getName());

		// The entry exists as soon as insert returns, before any bytes are written.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		//创建图片文件
		try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
			// try-with-resources closes the output stream even when copyFile throws.
			FileUtils.copyFile(file, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
			context.getContentResolver().delete(uri, null, null);
			// Any IOException during the copy removes the half-written entry and turns into a false
			// result instead of being thrown.
			return false;
		}
		// Reached only after the whole file was copied and the stream closed.
		return true;
	}

	/**
	 * 将已存在的视频文件添加到相册
	 * @param context
	 * @param file 视频文件
	 * @return
	 */
	public static boolean addVideoToAlbum(Context context, File file) {
		// A missing source file returns false without creating a store entry.
		if (!file.exists()) {
			return false;
		}

		//需要更新的文件属性
		ContentValues values = new ContentValues();
		// The display name set here is what getVideoExists later matches on.
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.DESCRIPTION, file.getName());

		// The new video entry exists before its bytes are written, which is why a failed copy has
		// to delete it.
		Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		//创建视频文件
		try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
			FileUtils.copyFile(file, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the half-written entry so the store is left without a partial video, then
			// reports false.
			context.getContentResolver().delete(uri, null, null);
			return false;
		}
		return true;
	}
}
