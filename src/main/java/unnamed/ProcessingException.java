/*
 * The one checked exception of the image processing code: an I/O failure or a file that could not
 * be read.
 */
package unnamed;

public class ProcessingException extends Exception {

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }
}
