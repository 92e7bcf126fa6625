/*
 * The priority an image load is queued with, mapped to Glide's Priority.
 */
package unnamed;

import com.bumptech.glide.Priority;

public enum LoadPriority {
    IMMEDIATE(Priority.IMMEDIATE),
    LOW(Priority.LOW);

    final Priority priority;

    LoadPriority(Priority priority) {
        this.priority = priority;
    }
}
