package blog.auto.aol.model;

/**
 * One search result; url is the page it opens, image may be null.
 */
public class SearchResultItem {
    public String title;
    public String description;
    public String url;
    public String image;
    public FeedType feedType;
}
