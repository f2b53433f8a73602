/*
 * Department network object that adds a tag list and an exclusive-trilateration flag, which
 * defaults to true when none is given. The constructor and update both go through init. As a
 * result, an update from another department replaces the tags and flag before the base fields are
 * updated.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * Extension of {@link ProximiioNetworkObject}
 * that adds tags and an exclusive trilateration flag.
 */
public class ProximiioDepartment extends ProximiioNetworkObject {
    public static final boolean DEFAULT_EXCLUSIVE_TRILATERATION = true;

    private String[] tags;
    private boolean exclusiveTrilateration;

    /**
     * Returns the tags of the {@link ProximiioDepartment}
     * @return tags of the ProximiioDepartment
     */
    @SuppressWarnings("unused")
    public String[] getTags() {
        // Returns a copy, so callers cannot alter the stored array.
        return Arrays.copyOf(tags, tags.length);
    }

    @SuppressWarnings("unused")
    public boolean isExclusiveTrilateration() { return exclusiveTrilateration; }

    //region Init

    ProximiioDepartment(String id, String name, String description, String[] tags, @Nullable Boolean exclusiveTrilateration) {
        super(name, description, ObjectType.DEPARTMENTS, id);
        init(tags, exclusiveTrilateration);
    }

    /**
     * Objects that are not departments skip init and only get the base update. The result is
     * always the base class's.
     */
    @Override
    boolean update(ProximiioNetworkObject networkObject) {
        if (networkObject instanceof ProximiioDepartment) {
            ProximiioDepartment department = (ProximiioDepartment) networkObject;
            // The other department's flag is a primitive, so after boxing it is never null and the
            // default does not apply.
            init(department.tags, department.exclusiveTrilateration);
        }

        return super.update(networkObject);
    }

    /**
     * The tags array is stored as given, not copied. A null flag falls back to
     * DEFAULT_EXCLUSIVE_TRILATERATION.
     */
    private void init(String[] tags, @Nullable Boolean exclusiveTrilateration) {

        this.tags = tags;
        if (exclusiveTrilateration != null)
            this.exclusiveTrilateration = exclusiveTrilateration;
        else
            this.exclusiveTrilateration = DEFAULT_EXCLUSIVE_TRILATERATION;

    }

    //endregion
}
