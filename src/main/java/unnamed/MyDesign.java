/*
 * Pairs an id with a URL in public mutable fields and prints both in toString; unlike its
 * neighbours it has no Gson annotations.
 */
package unnamed;

public final class MyDesign {
    public Integer id;
    public String url;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MyDesigns{id=");
        sb.append(this.id);
        sb.append(", url='");
        sb.append(this.url);
        sb.append("'}");
        return sb.toString();
    }
}
