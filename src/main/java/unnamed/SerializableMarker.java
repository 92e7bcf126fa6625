package unnamed;

import java.io.Serializable;

/**
 * Marker interface with no methods that extends {@link Serializable}.
 */
public interface SerializableMarker extends Serializable {
}
