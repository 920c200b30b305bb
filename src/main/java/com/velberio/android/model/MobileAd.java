/*
 * Holds one ad's HTML markup; the no-arg constructor leaves it null until set.
 */
package com.velberio.android.model;

/*
    This class represents a mobile ad
*/
public class MobileAd {

    private String adHTML;

    public MobileAd(){

    }

    public MobileAd(String adHTML){

        this.adHTML = adHTML;
    }

    public String getAdHTML(){
        return adHTML;
    }

    public void setAdHTML(String adHTML){
        this.adHTML = adHTML;
    }
}
