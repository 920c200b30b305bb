/*
 * Holds one general feed entry as plain strings: title, publication date text, image, thumbnail
 * and large image URLs, body, social links, video URL, link, category and iframe source. Two
 * Boolean flags mark a next cell or a header cell. It is a Parcelable, so writeToParcel and the
 * private Parcel constructor must list the fields in one shared order.
 */
package com.velberio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
    This class represents a feed item.
*/
public class BimFeedItem implements Parcelable {

    private String title;
    /**
     * Kept as text, so unlike BimEventFeedItem there is no Date and no sort order.
     */
    private String pubDate;
    private String imageURLString;
    private String thumbnailURLString;
    private String body;
    private String facebookURLString;
    private String twitterURLString;
    private String videoURL;
    private String link;
    /**
     * A boxed Boolean, so a setter can store null; the parcel code carries that through.
     */
    private Boolean isNextCell;
    private String largeImageUrl,category,iFrameSrc;

    private Boolean isHeaderCell;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPubDate() {
        return pubDate;
    }
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
    public String getImageURLString() {
        return imageURLString;
    }
    public void setImageURLString(String imageURLString) {
        this.imageURLString = imageURLString;
    }
    public String getThumbnailURLString() {
        return thumbnailURLString;
    }
    public void setThumbnailURLString(String thumbnailURLString) {
        this.thumbnailURLString = thumbnailURLString;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getFacebookURLString() {
        return facebookURLString;
    }
    public void setFacebookURLString(String facebookURLString) {
        this.facebookURLString = facebookURLString;
    }
    public String getTwitterURLString() {
        return twitterURLString;
    }
    public void setTwitterURLString(String twitterURLString) {
        this.twitterURLString = twitterURLString;
    }
    public String getVideoURL() {
        return videoURL;
    }
    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getIsNextCell(){
        return isNextCell;
    }

    public void setIsNextCell(Boolean isNextCell){
        this.isNextCell = isNextCell;
    }

    public String getLargeImageUrl(){
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl){
        this.largeImageUrl = largeImageUrl;
    }

    public String getCategory(){
        return category;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public Boolean getIsHeaderCell(){

        return isHeaderCell;
    }

    public void setIsHeaderCell(Boolean isHeaderCell){

        this.isHeaderCell = isHeaderCell;
    }

    public String getIFrameSrc(){
         return iFrameSrc;
    }

    public void setIFrameSrc(String _iFrameSrc){

        iFrameSrc = _iFrameSrc;

    }

    //constructor
    public BimFeedItem(){
        // All strings start empty and both flags false, so getters return non-null values until a
        // setter stores null.
        title = "";
        pubDate = "";
        imageURLString = "";
        thumbnailURLString = "";
        body = "";
        facebookURLString = "";
        twitterURLString = "";
        videoURL = "";
        link = "";
        largeImageUrl = "";
        category = "";
        iFrameSrc = "";
        isNextCell = false;
        isHeaderCell = false;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.pubDate);
        dest.writeString(this.imageURLString);
        dest.writeString(this.thumbnailURLString);
        dest.writeString(this.body);
        dest.writeString(this.facebookURLString);
        dest.writeString(this.twitterURLString);
        dest.writeString(this.videoURL);
        dest.writeString(this.link);
        // writeValue tags the type and accepts null, which the String writers cannot do for a
        // Boolean. The two flags sit between link and largeImageUrl in the stream.
        dest.writeValue(this.isNextCell);
        dest.writeValue(this.isHeaderCell);
        dest.writeString(this.largeImageUrl);
        dest.writeString(this.category);
        dest.writeString(this.iFrameSrc);
    }

    private BimFeedItem(Parcel in) {

        this.title = in.readString();
        this.pubDate = in.readString();
        this.imageURLString = in.readString();
        this.thumbnailURLString = in.readString();
        this.body = in.readString();
        this.facebookURLString = in.readString();
        this.twitterURLString = in.readString();
        this.videoURL = in.readString();
        this.link = in.readString();
        // readValue returns an Object that is cast back to Boolean; the boot class loader of
        // Boolean is enough to resolve it.
        this.isNextCell = (Boolean)in.readValue(Boolean.class.getClassLoader());
        this.isHeaderCell = (Boolean)in.readValue(Boolean.class.getClassLoader());
        this.largeImageUrl = in.readString();
        this.category = in.readString();
        this.iFrameSrc = in.readString();


    }

    /**
     * The framework looks up this static CREATOR to unparcel items and allocate arrays.
     */
    public static final Creator<BimFeedItem> CREATOR = new Creator<BimFeedItem>(){
        public BimFeedItem createFromParcel(Parcel source){
            return new BimFeedItem(source);
        }

        public BimFeedItem[] newArray(int size){
            return new BimFeedItem[size];
        }
    };
}
