/*
 * One unit of work of an ImageTask: the file at path, and its name.
 */
package unnamed;

public class Job {
    public String path;
    public String name;
}
