/*
 * Shows a popup of edit actions for a recording: download, delete and, when the constructor flag
 * allows, share. The constructor stores the context and share flag, then init inflates the layout,
 * keeps the rows and their text views, and routes each row tap to an OnEditListener. Taps do
 * nothing until setOnEditListenr has been given a listener. setEnable and setShareEnable swap each
 * text view's background image and enable or disable the rows, so a disabled row stops delivering
 * taps.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

public class RecorderEditPopWindow extends PopupWindow{

    private Context context;
    /**
     * The text views and rows are public so callers can reach them directly; the enable methods
     * use the text views only to carry the state images as backgrounds.
     */
    public TextView deleteTv;
    public TextView shareTv;
    public TextView downloadTv;
    private OnEditListener onEditListener;
    public RelativeLayout deleteRl;
    public RelativeLayout shareRl;
    public RelativeLayout downloadRl;
    /**
     * Read only once, in init, so changing it after construction has no effect on the layout.
     */
    private boolean showShare = true;
    /**
     * Width and height go straight to PopupWindow; context and showShare must be assigned before
     * init, which reads both.
     */
    public RecorderEditPopWindow(int width , int height, Context context, boolean showShare) {
        super(width, height);
        this.context = context;
        this.showShare = showShare;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_recorder_edit, null);
        setContentView(contentView);
        setAnimationStyle(R.style.EditPopWindowStyle);
        downloadTv = (TextView) contentView.findViewById(R.id.tv_download);
        deleteTv = (TextView) contentView.findViewById(R.id.tv_delete);
        shareTv = (TextView)contentView.findViewById(R.id.tv_share);

        downloadRl = (RelativeLayout) contentView.findViewById(R.id.rl_download);
        deleteRl = (RelativeLayout) contentView.findViewById(R.id.rl_delete);
        shareRl = (RelativeLayout)contentView.findViewById(R.id.rl_share);

        // GONE takes the share row out of the layout, so the remaining rows close the gap;
        // setShareEnable still changes the hidden row.
        shareRl.setVisibility(showShare ? View.VISIBLE :  View.GONE);

        downloadRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored rather than throwing.
                if (onEditListener == null) return;
                onEditListener.download();
            }
        });

        deleteRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditListener == null) return;
                onEditListener.delete();
            }
        });

        shareRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditListener == null) return;
                onEditListener.share();
            }
        });
    }

    public void setOnEditListenr(OnEditListener onEditListener) {
        // A null argument is ignored, so once a listener is set this method cannot clear it.
        if (onEditListener == null) return;
        this.onEditListener = onEditListener;
    }

    /**
     * Download and delete change together: true shows the "true" images and enables both rows,
     * false shows the "false" images and a disabled row no longer calls its click listener.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            downloadTv.setBackgroundResource(R.mipmap.download_enable_true);
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_true);
        } else {
            downloadTv.setBackgroundResource(R.mipmap.download_enable_false);
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_false);
        }
        downloadRl.setEnabled(enable);
        deleteRl.setEnabled(enable);
    }

    public void setShareEnable(boolean enable) {
        if (enable) {
            shareTv.setBackgroundResource(R.mipmap.share_enable_true);
        } else {
            shareTv.setBackgroundResource(R.mipmap.share_enable_false);
        }
        shareRl.setEnabled(enable);
    }

    /**
     * Row taps call download, delete and share on this listener.
     */
    public interface OnEditListener {
        void download();
        void delete();
        void cancel();
        void share();
    }
}
