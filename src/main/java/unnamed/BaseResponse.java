/*
 * The envelope {code, message, cause} that every reply carries; its data object is added by each subclass.
 */
package unnamed;

public class BaseResponse extends ApiResponse {
}
