package cn.renlario.aonicardv.module.adpter;

import android.content.Context;

import java.util.List;

import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.module.adpter.album.ThumbnailListAdapter;
import cn.renlario.aonicardv.widget.SlideSelectView;

/**
 * Thumbnail strip of the share preview: the same strip as the photo viewer's.
 */
public class PreviewPhotoThumbnailListAdapter extends ThumbnailListAdapter {

    public PreviewPhotoThumbnailListAdapter(Context context, List<PhotoBean> photoBeanList, SlideSelectView slideSelectView) {
        super(context, photoBeanList, slideSelectView);
    }
}
