package blog.auto.aol.model;

import java.util.List;

/**
 * The remote app config (config.json). The flags are kept as the feed sends them, "1"/"true" or
 * "0"/"false".
 */
public class AppConfig {
    public String renderGUCE = "0";
    public String renderPrivDashLink = "1";
    public String renderUpdatedLegalLinks = "0";
    public List<Channel> categories;
}
