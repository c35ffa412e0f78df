/*
 * Popup window showing share, save and delete buttons from the pop_edit layout, with the
 * EditPopWindowStyle animation. The constructor passes the size to PopupWindow and init builds the
 * content, hides the save row before Android 10 (Q) and routes row clicks to the OnEditListener.
 * The enable setters swap icon images and toggle both each row and its TextView, so the two
 * enabled states always match.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

public class EditPopWindow extends PopupWindow {

    /**
     * Used by init to inflate the layout, which is why the constructor stores it before calling
     * init.
     */
    private Context context;
    private OnEditListener onEditListener;
    public RelativeLayout deleteRl;
    public RelativeLayout shareRl;
    public RelativeLayout saveRl;
    public TextView deleteTv;
    public TextView shareTv;
    public TextView saveTv;

    public EditPopWindow(int width, int height, Context context) {
        super(width, height);
        this.context = context;
        init();
    }

    private void init() {
        //1、加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pop_edit, null);
        //2、设置内容
        setContentView(view);
        //3、设置属性
        setAnimationStyle(R.style.EditPopWindowStyle);

        shareTv = (TextView)view.findViewById(R.id.tv_share);
        saveTv = (TextView)view.findViewById(R.id.tv_save);
        deleteTv = (TextView)view.findViewById(R.id.tv_delete);


        deleteRl = (RelativeLayout)view.findViewById(R.id.rl_delete);
        shareRl = (RelativeLayout)view.findViewById(R.id.rl_share);
        saveRl = (RelativeLayout)view.findViewById(R.id.rl_save);

        // Below Android 10 the save row is GONE, so it takes no space and receives no clicks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveRl.setVisibility(View.VISIBLE);
        } else {
            saveRl.setVisibility(View.GONE);
        }
        shareRl.setVisibility(View.VISIBLE);

        // Clicks are ignored until a listener has been set.
        shareRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditListener == null) {
                    return;
                }
                onEditListener.share();
            }
        });

        saveRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditListener == null) {
                    return;
                }
                onEditListener.save();
            }
        });

        deleteRl.setOnClickListener(new View.OnClickListener() {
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
     * A null argument is ignored, so this method cannot remove a listener once one is set.
     */
    public void setOnEditListener(OnEditListener onEditListener) {
        if (onEditListener == null) {
            return;
        }
        this.onEditListener = onEditListener;
    }


    /**
     * Enables or disables each TextView together with its row, and picks the icon image to match.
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
        shareTv.setEnabled(state);
        shareRl.setEnabled(state);
        deleteTv.setEnabled(state);
        deleteRl.setEnabled(state);
        saveTv.setEnabled(state);
        saveRl.setEnabled(state);
    }


    /**
     * Each single-button setter changes one icon, its TextView and its row, leaving the other
     * buttons untouched.
     */
    public void setSaveEnable(boolean state){
        if(state) {
            saveTv.setBackgroundResource(R.mipmap.save_enable_true);
        } else {
            saveTv.setBackgroundResource(R.mipmap.save_enable_false);
        }
        this.saveTv.setEnabled(state);
        this.saveRl.setEnabled(state);
    }

    public void setDeleteEnable(boolean state) {
        if(state) {
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_true);
        } else {
            deleteTv.setBackgroundResource(R.mipmap.delete_enable_false);
        }
        this.deleteTv.setEnabled(state);
        this.deleteRl.setEnabled(state);
    }

    public void setShareEnable(boolean state) {
        if(state) {
            shareTv.setBackgroundResource(R.mipmap.share_enable_true);
        } else {
            shareTv.setBackgroundResource(R.mipmap.share_enable_false);
        }
        this.shareTv.setEnabled(state);
        this.shareRl.setEnabled(state);
    }

    public interface OnEditListener {
        void save();
        void delete();
        void share();
    }
}
