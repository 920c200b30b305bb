/*
 * Pairs a list of GasPriceItem with an integer parse result, so a parser can return both from one
 * call.
 */
package com.velberio.android.model;

import java.util.ArrayList;

public class GasPriceParserObject {

    private ArrayList<GasPriceItem> gasPriceArray;
    private int parseResult;

    public ArrayList<GasPriceItem> getGasPriceArray(){
        return gasPriceArray;
    }

    public void setGasPriceArray(ArrayList<GasPriceItem> gasPriceArray){
        this.gasPriceArray = gasPriceArray;
    }

    public int getParseResult(){
        return parseResult;
    }

    public void setParseResult(int parseResult){
        this.parseResult = parseResult;
    }


    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show
     * through here.
     */
    public GasPriceParserObject(ArrayList<GasPriceItem> _gasPriceArray,int _parseResult){

        gasPriceArray = _gasPriceArray;
        parseResult = _parseResult;
    }
}
