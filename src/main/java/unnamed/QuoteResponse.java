/*
 * Gson target for the whole quote asset. The "quote_list" key maps to a flat list of quote strings
 * and the "all_quotes" key maps to a list of QuoteCategory groups. Each field stays null when its
 * key is absent, so callers check before use. Only the @SerializedName values must match the JSON;
 * the Java field names can differ.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoteResponse implements Serializable {

    @SerializedName( "quote_list" )
    @Expose
    private ArrayList<String> quoteList = null;

    @SerializedName( "all_quotes" )
    @Expose
    private ArrayList<QuoteCategory> quoteByCatList = null;

    public ArrayList<QuoteCategory> getQuoteByCatList() {
        return quoteByCatList;
    }

    public ArrayList<String> getQuoteList() {
        return quoteList;
    }

    public void setQuoteByCatList(ArrayList<QuoteCategory> quoteByCatList) {
        this.quoteByCatList = quoteByCatList;
    }

    public void setQuoteList(ArrayList<String> quoteList) {
        this.quoteList = quoteList;
    }
}
