/*
 * Holds one contest from the contest feed as ten strings, each set once by the constructor; only
 * the title, publication date and small image URL can be read back, and those three are what
 * ContestFeedItemAdapter puts into a row.
 */
package com.velberio.android.model;

/*
    This class represents a contest from the contest feed.
*/
public class BIMContestItem {

    private String title;
    private String pubDate;
    private String body;
    private String facebookURLString;
    private String twitterURLString;
    private String link;
    private String type;
    private String description;
    private String imageURLString;
    private String smImageURLString;

    /**
     * All ten arguments are Strings taken by position, so swapping two of them, such as the two
     * image URLs, still compiles; nothing is checked for null or empty here.
     */
    public BIMContestItem(String title, String pubDate, String body, String facebookURLString, String twitterURLString,
                          String link, String type, String description, String imageURLString, String smImageURLString) {
        this.title = title;
        this.pubDate = pubDate;
        this.body = body;
        this.facebookURLString = facebookURLString;
        this.twitterURLString = twitterURLString;
        this.link = link;
        this.type = type;
        this.description = description;
        this.imageURLString = imageURLString;
        this.smImageURLString = smImageURLString;
    }

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    /**
     * May be null or empty; ContestFeedItemAdapter then shows its placeholder thumbnail instead of
     * loading an image.
     */
    public String getSmImageURLString() {
        return smImageURLString;
    }
}
