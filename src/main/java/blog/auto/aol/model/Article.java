/*
 * Holds one feed item's fields and writes them to a Parcel, so screens can pass articles in
 * intents. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them, so a field added to one needs the same place in the other.
 */
package blog.auto.aol.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One river item, passed between screens as a Parcelable. feedType decides which screen opens it:
 * articleDetailUrl for a post, slideshowDetailUrl for a slideshow, videoId for a video and link for
 * a web page.
 */
public class Article implements Parcelable {
    public String title;
    public String description;
    public String link;
    public String articleDetailUrl;
    public String slideshowDetailUrl;
    public String videoId;
    public String image;
    public String pubDate;
    public String author;
    public FeedType feedType;

    public Article() {
    }

    protected Article(Parcel in) {
        title = in.readString();
        description = in.readString();
        link = in.readString();
        articleDetailUrl = in.readString();
        slideshowDetailUrl = in.readString();
        videoId = in.readString();
        image = in.readString();
        pubDate = in.readString();
        author = in.readString();
        String type = in.readString();
        // The type travels as its constant name: Video is written as "Video" and read back with
        // valueOf, while a null type is written and read as null.
        feedType = type == null ? null : FeedType.valueOf(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeString(articleDetailUrl);
        dest.writeString(slideshowDetailUrl);
        dest.writeString(videoId);
        dest.writeString(image);
        dest.writeString(pubDate);
        dest.writeString(author);
        dest.writeString(feedType == null ? null : feedType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild articles, including whole lists passed with
     * putParcelableArrayListExtra.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
