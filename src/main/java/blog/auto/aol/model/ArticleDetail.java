package blog.auto.aol.model;

/**
 * An article's detail from its articleDetailUrl; description holds the article HTML.
 */
public class ArticleDetail {
    public String description;
}
