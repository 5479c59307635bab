// Stand-in of the host platform: a large text field; the entity also has a "<name>_tag" property holding the full text.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
