package blog.auto.aol.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import blog.auto.aol.Fragments.ArticleDetailFragment;
import blog.auto.aol.model.Article;

import java.util.List;

/**
 * One ArticleDetailFragment per Article. Pages far from the shown one are let go, since a river
 * can pass many articles.
 */
public class ArticleDetailPagerAdapter extends FragmentStatePagerAdapter {

    private List<Article> articleList;

    public ArticleDetailPagerAdapter(FragmentManager fm, List<Article> articles) {
        super(fm);
        articleList = articles;
    }

    @Override
    public int getCount() {
        return articleList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ArticleDetailFragment.newInstance(articleList.get(position));
    }
}
