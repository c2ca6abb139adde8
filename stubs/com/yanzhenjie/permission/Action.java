// Stand-in for AndPermission 2's Action: the answer to a permission request.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
