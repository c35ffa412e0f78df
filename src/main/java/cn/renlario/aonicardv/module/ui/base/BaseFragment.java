package cn.renlario.aonicardv.module.ui.base;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: initView inflates the layout, binds it and runs the hooks, on every
 * view creation.
 */
public abstract class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    private Unbinder unbinder;

    public View initView(int layoutResId) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
        unbinder = ButterKnife.bind(this, view);
        findViewById(view);
        initVariable();
        setListener();
        initData();
        return view;
    }

    public abstract void findViewById(View view);

    public abstract void initVariable();

    public abstract void setListener();

    public abstract void initData();

    /**
     * The host activity hands key presses here first; true means the fragment took it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
