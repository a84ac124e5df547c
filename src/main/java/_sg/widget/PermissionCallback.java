package _sg.widget;

/**
 * Hears once whether the permission PermissionFragment asked for is granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
