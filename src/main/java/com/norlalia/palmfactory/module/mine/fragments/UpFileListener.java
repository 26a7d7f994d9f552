/*
 * Two-outcome callback: implementers receive one String on success or one String on error.
 */
package com.norlalia.palmfactory.module.mine.fragments;

public interface UpFileListener {

    void onSuccess(String data);

    void onError(String error);
}
