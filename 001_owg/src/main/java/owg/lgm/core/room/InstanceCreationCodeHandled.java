/*
 * Marker annotation kept at runtime so that reflection can detect it.
 */
package owg.lgm.core.room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InstanceCreationCodeHandled {
}
