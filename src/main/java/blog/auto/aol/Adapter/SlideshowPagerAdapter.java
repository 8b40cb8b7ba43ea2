/*
 * Supplies a ViewPager with one SlideshowFragment page per SlideshowDetail, and the page count
 * follows the list size. Each page is given this adapter, so it can reach the public
 * shouldHideScrollView flag that the pages share.
 */
package blog.auto.aol.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import blog.auto.aol.Fragments.SlideshowFragment;
import blog.auto.aol.model.SlideshowDetail;

import java.util.List;

public class SlideshowPagerAdapter extends FragmentPagerAdapter {

    public Boolean shouldHideScrollView = false;
    private List<SlideshowDetail> slideshowDetailList;

    public SlideshowPagerAdapter(FragmentManager fm, List<SlideshowDetail> slideshowDetails) {
        super(fm);
        slideshowDetailList = slideshowDetails;
    }


    @Override
    public int getCount() {
        return slideshowDetailList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // each page is built once per FragmentManager.
        return SlideshowFragment.newInstance(slideshowDetailList.get(position), this);
    }
}
