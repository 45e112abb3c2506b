/*
 * Hands out Guava's ToStringHelper named after the given object's class; callers add fields and
 * then call toString.
 */
package unnamed;

import com.google.common.base.MoreObjects;

/**
 * Builds "ClassName{name=value, ...}" strings for toString().
 */
public final class ToStringBuilder {

    private ToStringBuilder() {
    }

    public static MoreObjects.ToStringHelper of(Object self) {
        return MoreObjects.toStringHelper(self);
    }
}
