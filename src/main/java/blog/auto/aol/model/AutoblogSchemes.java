package blog.auto.aol.model;

/**
 * App-scheme link prefixes in article HTML and web pages. Removing the prefix from a link leaves
 * its payload: the post or list URL, the slideshow detail URL or the video id.
 */
public enum AutoblogSchemes {
    POST("autoblogpost:"),
    LIST("autobloglist:"),
    SLIDESHOW("autoblogslideshow:"),
    VIDEO("autoblogvideo:");

    private final String name;

    AutoblogSchemes(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
