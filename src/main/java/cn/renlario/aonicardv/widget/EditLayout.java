/*
 * Inline bar of share, save and delete buttons, inflated from pop_edit into this LinearLayout.
 * init finds the three clickable rows and their icon TextViews, shows the save row only from
 * Android 10 (Q) up, and forwards row clicks to a single OnEditListener. The enable setters swap
 * each icon between its enabled and disabled image and enable or disable the rows; Android
 * delivers no clicks to a disabled row.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

public class EditLayout extends LinearLayout {

    private OnEditListener onEditListener;
    public RelativeLayout deleteRl;
    public RelativeLayout shareRl;
    public RelativeLayout saveRl;
    public TextView deleteTv;
    public TextView shareTv;
    public TextView saveTv;


    public EditLayout(Context context) {
        super(context);
        init(context);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        //1、加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are supplied when adding the view.
        View view = inflater.inflate(R.layout.pop_edit, null);
        this.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        shareTv = (TextView)view.findViewById(R.id.tv_share);
        saveTv = (TextView)view.findViewById(R.id.tv_save);
        deleteTv = (TextView)view.findViewById(R.id.tv_delete);


        deleteRl = (RelativeLayout)view.findViewById(R.id.rl_delete);
        shareRl = (RelativeLayout)view.findViewById(R.id.rl_share);
        saveRl = (RelativeLayout)view.findViewById(R.id.rl_save);

        // Below Android 10 the save row is GONE, taking no space and receiving no clicks, though
        // the setters still change its icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveRl.setVisibility(View.VISIBLE);
        } else {
            saveRl.setVisibility(View.GONE);
        }
        shareRl.setVisibility(View.VISIBLE);

        // Each row click does nothing until a listener has been set.
        shareRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditListener == null) {
                    return;
                }
                onEditListener.share();
            }
        });

        saveRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditListener == null) {
                    return;
                }
                onEditListener.save();
            }
        });

        deleteRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditListener == null) {
                    return;
                }
                onEditListener.delete();
            }
        });
    }

    /**
     * A null argument is ignored, so once a listener is set this method cannot clear it.
     */
    public void setOnEditListenr(OnEditListener onEditListener) {
        if (onEditListener == null) {
            return;
        }
        this.onEditListener = onEditListener;
    }


    /**
     * Only the rows change enabled state here; the TextViews just get the matching background
     * image.
     */
    public void setEnable(boolean state) {
        if (state) {
            shareTv.setBackgroundResource(R.mipmap.share_enable_true);
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_true);
            saveTv.setBackgroundResource(R.mipmap.save_enable_true);
        } else {
            shareTv.setBackgroundResource(R.mipmap.share_enable_false);
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_false);
            saveTv.setBackgroundResource(R.mipmap.save_enable_false);
        }
        shareRl.setEnabled(state);
        saveRl.setEnabled(state);
        deleteRl.setEnabled(state);
    }


    /**
     * Each single-button setter touches one icon and one row and leaves the other two buttons as
     * they are.
     */
    public void setSaveEnable(boolean state){
        if(state) {
            saveTv.setBackgroundResource(R.mipmap.save_enable_true);
        } else {
            saveTv.setBackgroundResource(R.mipmap.save_enable_false);
        }
        this.saveRl.setEnabled(state);
    }

    public void setDeleteEnable(boolean state) {
        if(state) {
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_true);
        } else {
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_false);
        }
        this.deleteRl.setEnabled(state);
    }

    public void setShareEnable(boolean state) {
        if(state) {
            shareTv.setBackgroundResource(R.mipmap.share_enable_true);
        } else {
            shareTv.setBackgroundResource(R.mipmap.share_enable_false);
        }
        this.shareRl.setEnabled(state);
    }

    /**
     * One method is called per click on the matching row, from that row's click handler on the UI
     * thread.
     */
    public interface OnEditListener {
        void save();
        void delete();
        void share();
    }
}
