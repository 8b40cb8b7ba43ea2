package blog.auto.aol.model;

/**
 * One slide of a slideshow: its image and the text shown in the description sheet.
 */
public class SlideshowDetail {
    public String title;
    public String description;
    public String image;
    public String pubDate;
    public String author;
}
