/*
 * Each constant carries the fixed web address of one About page, which url() returns.
 */
package blog.auto.aol.model;

/**
 * The pages the About rows open.
 */
public enum AboutList {
    EULA("https://www.carnews.example/eula/"),
    PRIVACYPOLICY("https://www.carnews.example/privacy-policy/"),
    FEEDBACK("https://www.carnews.example/feedback/");

    private final String url;

    AboutList(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
