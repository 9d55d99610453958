package bratania.android.simpleprovider.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constant field of a {@link Table} interface as a column; the field's value is the column
 * name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

  /**
   * SQLite column types.
   */
  enum Type {
    INTEGER,
    TEXT
  }

  Type type();

  boolean primaryKey() default false;

  boolean notNull() default false;

  /**
   * If {@code true}, the column gets {@code DEFAULT} {@link #defaultValueAsLong()}.
   */
  boolean hasDefaultValue() default false;

  long defaultValueAsLong() default 0;

}
