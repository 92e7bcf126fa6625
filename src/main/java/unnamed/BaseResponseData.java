/*
 * The data object of a paged reply: is_next_page, with each list added by the subclass.
 */
package unnamed;

public class BaseResponseData extends NextPageFlag {
}
