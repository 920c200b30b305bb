/*
 * Holds one event feed entry: title, publication Date and its text form, body, social and web
 * links, and location, email, phone and event text. Items sort by publication date through
 * compareTo. They travel between Android components as a Parcelable, where writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order.
 */
package com.velberio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BimEventFeedItem implements Comparable<BimEventFeedItem>, Parcelable {

    private String mTitle;
    /**
     * The only field the no-arg constructor leaves null.
     */
    private Date mPubDate;
    private String mBody;
    private String mFacebookURLString;
    private String mTwitterURLString;
    private String mLink;

    private String mEventLocation;
    private String mEventEmail;
    private String mEventString;
    private String mEventPhone;
    private String mPubDateString;

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    public Date getPubDate() {
        return mPubDate;
    }
    public void setPubDate(Date mPubDate) {
        this.mPubDate = mPubDate;
    }
    public String getBody() {
        return mBody;
    }
    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public String getFacebookURLString() {
        return mFacebookURLString;
    }
    public void setFacebookURLString(String mFacebookURLString) {
        this.mFacebookURLString = mFacebookURLString;
    }
    public String getTwitterURLString() {
        return mTwitterURLString;
    }
    public void setTwitterURLString(String mTwitterURLString) {
        this.mTwitterURLString = mTwitterURLString;
    }
    public String getLink() {
        return mLink;
    }
    public void setLink(String mLink) {
        this.mLink = mLink;
    }
    public String getEventPhone() {
		return mEventPhone;
	}
	public void setEventPhone(String mEventPhone) {
		this.mEventPhone = mEventPhone;
	}
	public String getEventLocation() {
        return mEventLocation;
    }
    public void setEventLocation(String mEventLocation) {
        this.mEventLocation = mEventLocation;
    }
    public String getEventEmail() {
        return mEventEmail;
    }
    public void setEventEmail(String mEventEmail) {
        this.mEventEmail = mEventEmail;
    }

    public void setEventString(String mEventString) {
        this.mEventString = mEventString;
    }

    public String getEventString() {
        return mEventString;
    }

    public String getPubDateString(){
        return mPubDateString;
    }
    public void setPubDateString(String mPubDateString){
        this.mPubDateString = mPubDateString;
    }

     // constructor
    public BimEventFeedItem() {
        // Every String starts empty rather than null, but mPubDate stays null.
        mTitle = "";
        mBody = "";
        mFacebookURLString = "";
        mTwitterURLString = "";
        mLink = "";
        mEventLocation = "";
        mEventEmail = "";
        mEventString = "";
        mEventPhone = "";
        mPubDateString = "";
    }

    /**
     * Arguments are stored as given, nulls included.
     */
    public BimEventFeedItem(String title, Date date, String body, String facebookUrl,
                            String twitterUrl,String link, String location, String evemail,String eventString,
                            String eventPhone,String pubDateString) {
        super();
        this.mPubDate = date;
        this.mTitle = title;
        this.mBody = body;
        this.mFacebookURLString = facebookUrl;
        this.mTwitterURLString = twitterUrl;
        this.mLink = link;
        this.mEventLocation = location;
        this.mEventEmail = evemail;
        this.mEventString = eventString;
        this.mEventPhone = eventPhone;
        this.mPubDateString = pubDateString;
    }

    @Override
    public String toString() {
        return "BIMEventItem: Title:" + mTitle + " Date: " +  mPubDate;
    }
    /**
     * Both items need a non-null pub date; an item built with the no-arg constructor throws
     * NullPointerException here. Earlier dates sort first.
     */
    public int compareTo(BimEventFeedItem another) {
        return getPubDate().compareTo(another.getPubDate());
    }

    // Parcelable implementation:

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        //Order is important when writing and reading from a parcel object.
        // All non-primitives need to have handlers in "real" Parcelables. Primitive types with null values would screw-up ordering.
        dest.writeString(mTitle);
        // A Parcel has no null long, so a null date is written as -1 and turned back into null on
        // read.
        dest.writeLong(mPubDate != null ? mPubDate.getTime() : -1);
        dest.writeString(mBody);
        dest.writeString(mFacebookURLString);
        dest.writeString(mTwitterURLString);
        dest.writeString(mLink);
        // The wire order is phone, email, location, which differs from the declaration order; the
        // reader uses this same sequence.
        dest.writeString(mEventPhone);
        dest.writeString(mEventEmail);
        dest.writeString(mEventLocation);
        dest.writeString(mEventString);
        dest.writeString(mPubDateString);

    }

    // private reconstructor...
    private BimEventFeedItem(Parcel in){
        // Each read consumes the next value in the stream, so these lines must mirror
        // writeToParcel exactly or every later field shifts.
        this.mTitle = in.readString();
        long tmpMPubDate = in.readLong();
        this.mPubDate = tmpMPubDate == -1 ? null : new Date(tmpMPubDate);
        this.mBody = in.readString();
        this.mFacebookURLString = in.readString();
        this.mTwitterURLString = in.readString();
        this.mLink = in.readString();
        this.mEventPhone = in.readString();
        this.mEventEmail = in.readString();
        this.mEventLocation = in.readString();
        this.mEventString = in.readString();
        this.mPubDateString = in.readString();
    }

    /**
     * The framework finds this public static CREATOR field to rebuild items and arrays from a
     * Parcel.
     */
    public static final Creator<BimEventFeedItem> CREATOR = new Creator<BimEventFeedItem>() {
        @Override
        public BimEventFeedItem createFromParcel(Parcel source) {
            return new BimEventFeedItem(source);
        }

        @Override
        public BimEventFeedItem[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new BimEventFeedItem[size];
        }
    };
}
