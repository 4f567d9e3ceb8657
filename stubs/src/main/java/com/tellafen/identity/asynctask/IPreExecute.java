package com.tellafen.identity.asynctask;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the step run on the calling thread before the background work. */
public interface IPreExecute {
    void onPreExecute();
}
