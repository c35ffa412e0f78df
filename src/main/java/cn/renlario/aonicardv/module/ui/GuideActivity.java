/*
 * Shows the guide layout and waits for its single button, which clears the guide flag, picks the
 * next screen from two stored privacy flags, and closes the guide.
 */
package cn.renlario.aonicardv.module.ui;

import android.os.Bundle;
import android.view.View;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.SpUtils;

/**
 * First-run guide. Shown while is_load_guide_page is unset or true; "Get started" turns it off and
 * routes like StartActivity.jumpActivity: main with both privacy agreements, else privacy.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before super.onCreate; setListener finds its button with
        // findViewById, which finds nothing until a layout is set.
        setContentView(R.layout.activity_guide);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findViewById(R.id.tv_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_guide_start) {
            // Stored before routing, so the guide stays off even when the user goes on to the
            // privacy screen instead of the main one.
            SpUtils.putBoolean("is_load_guide_page", false);
            // Both flags default to false, so a missing key counts as not agreed and sends the
            // user to the privacy screen.
            if (SpUtils.getBoolean("is_agree_privacy", false) && SpUtils.getBoolean("is_agree_mob_privacy", false)) {
                ActivityUtils.jumpActivity(this, MainActivity.class);
            } else {
                ActivityUtils.jumpActivity(this, PrivacyActivity.class);
            }
            // Finished, so pressing back on the next screen does not return to the guide.
            finish();
        }
    }
}
