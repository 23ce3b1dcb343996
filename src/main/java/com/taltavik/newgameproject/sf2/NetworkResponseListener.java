/*
 * One callback that receives the server's answer as a single string.
 */
package com.taltavik.newgameproject.sf2;

/**
 * Receives the answer of an asynchronous server request; a failed request answers null.
 */
public interface NetworkResponseListener {
    void onResponse(String response);
}
