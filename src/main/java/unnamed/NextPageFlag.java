/*
 * Reads the is_next_page flag from a paged response; it is boxed, so a missing key leaves it null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NextPageFlag {

    @Expose
    @SerializedName("is_next_page")
    public Boolean isNextPage;
}
