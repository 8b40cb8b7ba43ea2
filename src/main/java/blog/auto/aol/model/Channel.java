package blog.auto.aol.model;

/**
 * A category from the app config: its title and the river feed it opens.
 */
public class Channel {
    public String displayName;
    public String listUrl;
}
