/*
 * Told which eraser tool the tool menu has selected, and asked to undo or redo; EraserFragment
 * implements it.
 */
package unnamed;

public interface BackgroundSelectListener {

    void setEraseMode();

    void setFloodMode();

    void setRestoreMode();

    void setCutoutMode();

    void setPanMode();

    void resetToSource();

    void undo();

    void redo();
}
