package bratania.android.simpleprovider.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface nested in a {@link bratania.android.simpleprovider.SimpleProvider} as one of
 * its tables. Its {@link Column}-annotated constant fields are the table's columns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

  /**
   * The table name, also the path of its content URI.
   */
  String value();

  /**
   * Used by queries that give no sort order; empty for none.
   */
  String defaultSortOrder() default "";

}
