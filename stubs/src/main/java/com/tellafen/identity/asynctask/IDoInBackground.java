package com.tellafen.identity.asynctask;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the background work of a task. */
public interface IDoInBackground<Params, Progress, Result> {
    Result doInBackground(IPublishProgress<Progress> publishProgress, Params... params);
}
