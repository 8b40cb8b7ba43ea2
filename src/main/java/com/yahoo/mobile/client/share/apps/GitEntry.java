package com.yahoo.mobile.client.share.apps;

/**
 * One entry of the app's git hashes JSON: a repository and its hash information.
 */
public class GitEntry {
    public String repoName;
    public String information;
}
