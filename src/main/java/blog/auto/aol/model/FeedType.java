package blog.auto.aol.model;

/**
 * How an article opens: article detail, video, slideshow or web page. The feeds name it by these
 * constants ("Post", "Video", "Slideshow", "Web").
 */
public enum FeedType {
    Post, Video, Slideshow, Web
}
