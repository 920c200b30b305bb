/*
 * Carries one station's price line as five strings fixed at construction; price, location and type
 * can be read back, while date and header date are stored with no getter.
 */
package com.velberio.android.model;

/*
    This class represents one station's gas price from the gas price feed.
*/
public class GasPriceItem {

    private String price;
    private String date;
    private String location;
    private String type;
    private String headerDate;

    /**
     * Values are stored as given, with no parsing or null checks, so the price stays text.
     */
    public GasPriceItem(String price, String date, String location, String type, String headerDate) {
        this.price = price;
        this.date = date;
        this.location = location;
        this.type = type;
        this.headerDate = headerDate;
    }

    public String getPrice() {
        return price;
    }

    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }
}
