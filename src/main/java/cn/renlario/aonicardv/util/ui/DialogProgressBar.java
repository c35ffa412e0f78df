/*
 * Shows a non-cancelable dialog holding a message, built from the dialog_progressbar layout. Both
 * constructors inflate that layout once through initView, and setText later updates the text view
 * inside it.
 */
package cn.renlario.aonicardv.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

/**
 * 提示消息的进度条加载
 */
public class DialogProgressBar extends Dialog {

	private Context mContext;
	private LinearLayout mLinDialog = null;
	private LayoutInflater inflater;
	private View mView;

	public DialogProgressBar(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public DialogProgressBar(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		initView();
	}

	/**
	 * 设置弹出框的内容
	 * @param text
	 */
	public void setText(String text) {
		// Looked up on each call; valid any time after construction because the constructors
		// already inflated mView.
		TextView mTextDialog = (TextView) mView.findViewById(R.id.text_dialog);
		mTextDialog.setText(text);
	}

	/**
	 * 绘制弹出框
	 */
	private void initView() {
		inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.dialog_progressbar, null);
		mLinDialog = (LinearLayout) mView.findViewById(R.id.lin_dialog);
		// 190 out of 255 leaves the background about 75% opaque.
		mLinDialog.getBackground().setAlpha(190);//0~255透明度值
		setContentView(mView);
		// Back press and outside touches do not dismiss it, so the caller must dismiss the dialog
		// itself.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

}
