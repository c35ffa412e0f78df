package cn.renlario.aonicardv.module.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens. It sets no layout: subclasses call setContentView before or after
 * super.onCreate. The views are bound and the three hooks run inside onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        initVariable();
        initData();
        setListener();
    }

    public abstract void initVariable();

    public abstract void initData();

    public abstract void setListener();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
