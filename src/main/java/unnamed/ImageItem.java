/*
 * An image file worked on by ImagePostProcessor: its size, metadata and first two segments as
 * read from the file, and whether post-processing succeeded.
 */
package unnamed;

public class ImageItem extends Job {
    public int width;
    public int height;
    public String metadata;
    public byte[] firstSegment;
    public byte[] secondSegment;
    public boolean processed;
}
