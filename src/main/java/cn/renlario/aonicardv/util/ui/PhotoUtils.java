/*
 * Builds PhotoBean entries for the .png and .jpg files in one directory, filling name, path,
 * resolution and a capture time, and sorts them newest first. getPhoto collects entries from
 * inside a file filter and calls getPhotoInfo for each. getPhotoInfo reads metadata with the
 * platform retriever and retries with the FFmpeg retriever if that throws. The capture time
 * prefers a date from the file name, then a metadata date of one fixed shape, then a fallback
 * time, and invertOrderList sorts on getNumOfName of that time.
 */
package cn.renlario.aonicardv.util.ui;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.util.DateUtils;
import cn.renlario.aonicardv.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 拍照文件逻辑
 *
 */
public class PhotoUtils {

	public static List<PhotoBean> getPhoto(final String path) {
		final List<PhotoBean> list = new ArrayList<PhotoBean>();
		final File file = new File(path);
		if (file.exists()) {
			// The array listFiles returns is ignored; matching files are added to the list as a
			// side effect of the filter.
			file.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					String name = pathname.getName();
					// The extension starts at the first dot, so a name like "a.b.jpg" yields
					// ".b.jpg" and is skipped.
					int dot = name.indexOf('.');
					if (dot != -1) {
						String str = name.substring(dot);
						if (str.equalsIgnoreCase(".png")
								|| str.equalsIgnoreCase(".jpg")) {
							// The full path is the given directory joined with the name by "/".
							PhotoBean model = getPhotoInfo(pathname.getName(),
									path + "/" + pathname.getName());
							list.add(model);
							return true;
						}
					}
					return false;
				}
			});
		}
		invertOrderList(list);
		return list;
	}


	/**
	 * 排序
	 *
	 * @param list
	 * @return void
	 */
	public static void invertOrderList(List<PhotoBean> list) {
		// Returns 1 when s1 has the smaller number, so larger, later times sort first.
		Collections.sort(list, new Comparator<PhotoBean>() {
			public int compare(PhotoBean s1, PhotoBean s2) {
				if (getNumOfName(s1.getFileCreateTime()) < getNumOfName(s2
						.getFileCreateTime())) {
					return 1;
				} else if (getNumOfName(s1.getFileCreateTime()) == getNumOfName(s2
						.getFileCreateTime())) {
					return 0;
				} else {
					return -1;
				}
			}
		});
	}

	public static long getNumOfName(String fileName) {
		if (fileName != null) {
			try {
				// Stripping the separators turns "yyyy-MM-dd HH:mm:ss" into 14 digits,
				// yyyyMMddHHmmss, whose numeric order follows time order.
				return Long.parseLong(fileName.replace("_", "").replace("-", "").replace(":", "").replace(" ", ""));
			} catch (Exception e) {
				// Unparseable or null times give 0, so such entries sort last.
				return 0;
			}
		} else {
			return 0;
		}
	}

	public static PhotoBean getPhotoInfo(String fileName, String filePath) {
		PhotoBean model = new PhotoBean();
		model.setName(fileName);
		model.setPath(filePath);
		// Both retrievers are created up front so the finally block can release both on every
		// path.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		FFmpegMediaMetadataRetriever fRetriever = new FFmpegMediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_WIDTH);
			String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_HEIGHT);
			// A missing width or height is concatenated as "null", giving e.g. "nullxnull".
			model.setResolution(width + "x" + height);
			String videoDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
			// The base name lies between the last "/" and the last "."; a non-empty result from it
			// wins over the metadata date.
			String pathDate = DateUtils.getDateString(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
			String dateStr = "";
			if (!StringUtils.isEmptyOrNull(pathDate)) {
				dateStr = pathDate;
			} else {
				if (StringUtils.isEmptyOrNull(videoDate)) {
					dateStr = "20000101000000";
				} else {
					// Only a 20-character value with a "T" and a "." is used: a value shaped
					// yyyyMMddTHHmmss.SSSZ keeps its first 15 characters and loses the T, leaving
					// 14 digits.
					if (videoDate.length() == 20 && videoDate.toLowerCase().contains("t") && videoDate.contains(".")) {
						dateStr = videoDate.substring(0, 15).toLowerCase().replace("t", "");
					} else {
						dateStr = "20000101000000";
					}
				}
			}

			// One parsed time feeds both the full time string used for sorting and the day-only
			// date string.
			Date videoRecordDate = DateUtils.parseDate(dateStr, "yyyyMMddHHmmss");
			model.setFileCreateTime(DateUtils.formatDateTime(videoRecordDate, "yyyy-MM-dd HH:mm:ss"));
			model.setDate(DateUtils.formatDateTime(videoRecordDate, "yyyy-MM-dd"));
		} catch (Exception ex) {
			// Any exception from the platform path lands here; fields it already set stay unless
			// the FFmpeg pass overwrites them.
			try {
				//系统解析失败时用 FFmpeg 再尝试一次
				fRetriever.setDataSource(filePath);
				String width = fRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String height = fRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				model.setResolution(width + "x" + height);
				String videoDate = fRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DATE);

				Log.e("llcTest0807", "------------width:" + width);
				Log.e("llcTest0807", "------------height:" + height);
				Log.e("llcTest0807", "------------date:" + videoDate);

				String pathDate = DateUtils.getDateString(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
				Log.e("llcTest0807", "------------pathDate:" + pathDate);

				String dateStr = "";
				if (!StringUtils.isEmptyOrNull(pathDate)) {
					dateStr = pathDate;
				} else {
					if (StringUtils.isEmptyOrNull(videoDate)) {
						dateStr = "20000101000000";
					} else {
						if (videoDate.length() == 20 && videoDate.toLowerCase().contains("t") && videoDate.contains(".")) {
							dateStr = videoDate.substring(0, 15).toLowerCase().replace("t", "");
						} else {
							dateStr = "20000101000000";
						}
					}
				}
				Date videoRecordDate = DateUtils.parseDate(dateStr, "yyyyMMddHHmmss");
				model.setFileCreateTime(DateUtils.formatDateTime(videoRecordDate, "yyyy-MM-dd HH:mm:ss"));
				model.setDate(DateUtils.formatDateTime(videoRecordDate, "yyyy-MM-dd"));
			}catch (Exception exf){
			}
			Log.e("llcTest0316", "------------ex:" + ex.getMessage());
		} finally {
			// Both retrievers are released whether parsing succeeded, fell back or failed.
			fRetriever.release();
			//较新的 SDK 中 release() 声明抛出 IOException
			try {
				retriever.release();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// Any date field still empty gets the fallback time, so every returned bean has both
		// strings and sorts normally.
		if (StringUtils.isEmptyOrNull(model.getDate()) || StringUtils.isEmptyOrNull(model.getFileCreateTime())) {
			Date videoRecordDate = DateUtils.parseDate("20000101000000", "yyyyMMddHHmmss");
			if (StringUtils.isEmptyOrNull(model.getDate())) {
				model.setDate(DateUtils.formatDateTime(videoRecordDate, "yyyy-MM-dd"));
			}
			if (StringUtils.isEmptyOrNull(model.getFileCreateTime())) {
				model.setFileCreateTime(DateUtils.formatDateTime(videoRecordDate, "yyyy-MM-dd HH:mm:ss"));
			}
		}
		return model;
	}
}
