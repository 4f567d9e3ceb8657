package com.tellafen.identity.asynctask;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the step run on the main thread with the background work's result. */
public interface IPostExecute<Result> {
    void onPostExecute(Result result);
}
