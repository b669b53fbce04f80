// Stand-in for the Facebook SDK (not available here): the outcome of a dialog.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
