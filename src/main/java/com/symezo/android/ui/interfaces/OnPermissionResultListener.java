/*
 * Reports whether a permission, identified by an int code, was granted or denied.
 */
package com.symezo.android.ui.interfaces;

public interface OnPermissionResultListener {
    void onGrantedPermission(int permission);
    void onDeniedPermission(int permission);
}
