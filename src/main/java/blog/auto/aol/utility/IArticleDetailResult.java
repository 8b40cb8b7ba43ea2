package blog.auto.aol.utility;

import blog.auto.aol.model.ArticleDetail;

import com.android.volley.VolleyError;

/**
 * An article's detail fetched by APIManager.fetchArticleDetails.
 */
public interface IArticleDetailResult {
    void notifySuccess(ArticleDetail output);

    void notifyError(VolleyError error);
}
