/*
 * Serializable holder for one quote category: its name and its list of quote strings. Gson fills
 * it from the "all_quotes" entries of the quote asset, and QuoteListFragment shows each one as an
 * expandable group. There are no @SerializedName annotations, so the field names themselves must
 * match the JSON keys.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class QuoteCategory implements Serializable {
    private String quot_category;
    private ArrayList<String> quote_list = null;

    public final String getQuot_category() {
        return quot_category;
    }

    public final ArrayList<String> getQuote_list() {
        return quote_list;
    }

    public final void setQuot_category(String quot_category) {
        this.quot_category = quot_category;
    }

    public final void setQuote_list(ArrayList<String> quote_list) {
        this.quote_list = quote_list;
    }

    /**
     * Prints both fields; a null list prints as "null".
     */
    @Override
    public String toString() {
        return "Quote{" +
                "quot_category='" + quot_category + '\'' +
                ", quote_list=" + quote_list +
                '}';
    }
}
