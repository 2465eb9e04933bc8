/*
 * Stand-in for the QQ SDK's DefaultUiListener (com.tencent.tauth): an IUiListener that ignores
 * every outcome until overridden.
 */
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
    @Override public void onComplete(Object response) { }
    @Override public void onError(UiError error) { }
    @Override public void onCancel() { }
}
