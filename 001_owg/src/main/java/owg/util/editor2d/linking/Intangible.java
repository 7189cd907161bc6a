package owg.util.editor2d.linking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation independent of input/output type, used to signal that the associated {@link Link} should not be rendered.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Intangible {

}
