package cn.renlario.aonicardv.module.adpter.album;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.album.PhotoFragment;
import cn.renlario.aonicardv.module.ui.album.UrgentFragment;
import cn.renlario.aonicardv.module.ui.album.VideoFragment;

/**
 * 相册ViewPager适配器: 0 video, 1 urgent, 2 photo. getItem always returns the same three
 * fragments, since AlbumFragment reads their state. The one-argument constructor keeps the
 * setUserVisibleHint calls the tabs register EventBus in.
 */
public class AlbumAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;
    private String[] titles;

    @SuppressWarnings("deprecation")
    public AlbumAdapter(FragmentManager fm, Context context) {
        super(fm);
        fragments = new Fragment[]{new VideoFragment(), new UrgentFragment(), new PhotoFragment()};
        titles = new String[]{context.getString(R.string.album_tab_video),
                context.getString(R.string.album_tab_urgent), context.getString(R.string.album_tab_photo)};
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
