/*
 * One text item of a design, stored in TemplateDesign's text_json list.
 */
package unnamed;

import java.io.Serializable;

public final class TextJson implements Serializable {
}
