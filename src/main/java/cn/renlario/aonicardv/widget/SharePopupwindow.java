/*
 * Shows a bottom popup grid of share targets and passes the chosen one, together with the title,
 * image URL, paths and video type fixed at construction, to ShareTypeManager. The constructor sets
 * up the window, fills mList through initData and attaches a grid adapter and item handler that
 * both index mList by the same position. A tap first checks connectivity; on failure it shows a
 * network error toast, otherwise it sets MyApplication.isShare and shares. showPopupWindow dims
 * the host activity's window to half opacity, and the dismiss listener restores full opacity
 * whichever way the popup closes.
 */
package cn.renlario.aonicardv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.manager.ShareTypeManager;
import cn.renlario.aonicardv.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class SharePopupwindow extends PopupWindow {
    private Activity mActivity;
    private ConnectivityManager connectivityManager;
    private final GridView mGv;
    /**
     * Shared by ShareAdapter and the item click handler, so a grid position always maps to the
     * same entry in both.
     */
    private List<ShareBean> mList;

    private int shareType;      //判断调用哪个分享
    private String videoPath;      //视频和路径
    private String imageUrl;        //图片数组的url
    private String filepath;        //视频下载  成功的路径
    private String titleStr;      //title(分享标题)
    private int videoType;
    private Handler handler;
    private WindowManager.LayoutParams mWindowLayoutParam;

    /**
     * All share data is captured here and read later by the click handler; titleStr is the second
     * argument although imageUrl is stored first.
     */
    public SharePopupwindow(Activity activity, int shareType, String titleStr, String imageUrl, String videoPath, String filepath, int videoType) {
        super();
        this.mActivity = activity;
        this.shareType = shareType;
        this.imageUrl = imageUrl;
        this.videoPath = videoPath;
        this.filepath = filepath;
        this.titleStr = titleStr;
        this.videoType = videoType;
        //加载布局
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_share, null);

        //设置内容试图
        setContentView(view);
        //设置宽度和高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置可以获取集点
        setFocusable(true);

        //设置点击外部可以消失
        setOutsideTouchable(true);
//设置没有背景时候  点击外部消失问题
        setBackgroundDrawable(new ColorDrawable(0));
        update();
        handler = new Handler();
        connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取窗口参数，用于调节背景透明度
        mWindowLayoutParam = mActivity.getWindow().getAttributes();
        //设置监听器 popwindow消失的时候
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal (cancel, item tap, outside touch or reopening) and sets
                // alpha back to 1.0.
                mWindowLayoutParam.alpha = 1.0f;
                mActivity.getWindow().setAttributes(mWindowLayoutParam);
            }
        });
        // initData must run before the adapter is created, since getCount reads mList.
        initData();
        mGv = (GridView) view.findViewById(R.id.gv_share);
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mGv.setAdapter(new ShareAdapter(mActivity));
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sharing goes ahead only when NetUtils reports no connected devices and a
                // connected network; for example, with a network up but isConnectedDevices true,
                // the toast still appears and the popup closes.
                if (NetUtils.isConnectedDevices(mActivity) || !NetUtils.isNetworkConnected(mActivity)) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.my_network_error), Toast.LENGTH_SHORT).show();
                    dismiss();

                } else {
                    MyApplication.isShare = true;
                    // shareType 0 sends code 2 with the image URL and nulls for both paths; any
                    // other value sends code 6 with the video path and downloaded file path as
                    // well.
                    if (shareType == 0) {
                        ShareTypeManager.getInstance(mActivity).shareShow(2, mList.get(position).getPlatformName(), titleStr, imageUrl, null, null, videoType);
                    } else {
                        ShareTypeManager.getInstance(mActivity).shareShow(6, mList.get(position).getPlatformName(), titleStr, imageUrl, videoPath, filepath, videoType);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Builds the grid entries; the entry added here uses platform name "System", which is the name
     * handed to shareShow when it is tapped.
     */
    private void initData() {
        mList = new ArrayList<>();

        isWebchatAvaliable(mActivity);
        isSinaAvaliable(mActivity);
        isFBAvaliable(mActivity);
        ShareBean systemBean = new ShareBean();
        systemBean.setPlatformName("System");
        systemBean.setShareName(mActivity.getString(R.string.system_share));
        systemBean.setShareImage(R.mipmap.system_share);
        mList.add(systemBean);

    }

    /**
     * Each of these three checks asks the package manager for a fixed package name and returns
     * true if it is found; a missing package throws and is caught as false.
     */
    public static boolean isWebchatAvaliable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSinaAvaliable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFBAvaliable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_SIGNATURES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Calling dismiss triggers the listener set in the constructor, which undims the activity.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 渐黑背景
     */
    public void showPopupWindow(View view) {
        // 如果菜单成显示状态，则隐藏菜单
        if (isShowing()) {
            // showAtLocation does nothing while the popup is already showing, so it is closed
            // first; this also resets alpha to 1.0 before it is dimmed again.
            this.dismiss();
        }
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Keeps the activity window at half opacity until the dismiss listener restores it.
        mWindowLayoutParam.alpha = 0.5f;
        mActivity.getWindow().setAttributes(mWindowLayoutParam);
    }

    //分享的item
    private class ShareBean {
        private int shareImage;
        private String shareName;
        private String platformName;

        public void setShareImage(int shareImage) {
            this.shareImage = shareImage;
        }

        public int getShareImage() {
            return shareImage;
        }

        public void setPlatformName(String platformName) {
            this.platformName = platformName;
        }

        public String getPlatformName() {
            return platformName;
        }

        public String getShareName() {
            return shareName;
        }

        public void setShareName(String shareName) {
            this.shareName = shareName;
        }
    }

    //分享的gv适配
    private class ShareAdapter extends BaseAdapter {
        private Context mContext;

        public ShareAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ShareBean getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_popupwindow, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.itemImg = (TextView) convertView.findViewById(R.id.iv_share);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_share);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.itemImg.setBackgroundResource(mList.get(position).getShareImage());
            viewHolder.itemText.setText(mList.get(position).getShareName());
            return convertView;
        }

        class ViewHolder {
            TextView itemImg;
            TextView itemText;
        }
    }
}
