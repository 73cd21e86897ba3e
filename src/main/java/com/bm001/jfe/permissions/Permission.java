/*
 * Immutable value for one runtime permission: its name, whether it was granted, and whether a
 * rationale should be shown. Instances compare and hash on all three fields, so the same name with
 * a different grant or rationale state counts as a different value.
 */
package com.bm001.jfe.permissions;

/**
 * 保存的权限、权限名称及状态信息的类
 *
 */
@SuppressWarnings("unused")
public class Permission {

    /**
     * 权限名称
     */
    public final String name;
    /**
     * 权限状态
     */
    public final boolean granted;
    /**
     * shouldShowRequestPermissionRationale
     */
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * The constructors are package-private; this one sets the rationale flag to false.
     */
    Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    //比较Permission对象，相同则属于同一个东西
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale) return false;
        // The name is compared last and must be non-null; a null name throws here and in hashCode.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Example: with name hash h, granted true and rationale false, the result is (31*h + 1)*31
        // + 0 = 961*h + 31.
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
