package com.tellafen.identity.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): a background task built step by step. start() runs the pre-execute step on the
 * calling thread, the work on a worker thread, then the post-execute step on the main thread,
 * unless a view-active check says the screen has gone.
 */
public class MyAsyncTask {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private IPreExecute preExecute;
    @SuppressWarnings("rawtypes")
    private IDoInBackground doInBackground;
    private IIsViewActive viewActive;
    @SuppressWarnings("rawtypes")
    private IPostExecute postExecute;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final MyAsyncTask task = new MyAsyncTask();

        public Builder setPreExecute(IPreExecute preExecute) {
            task.preExecute = preExecute;
            return this;
        }

        public <Params, Progress, Result> Builder setDoInBackground(IDoInBackground<Params, Progress, Result> work) {
            task.doInBackground = work;
            return this;
        }

        public Builder setViewActive(IIsViewActive viewActive) {
            task.viewActive = viewActive;
            return this;
        }

        public <Result> Builder setPostExecute(IPostExecute<Result> postExecute) {
            task.postExecute = postExecute;
            return this;
        }

        public MyAsyncTask start() {
            task.start();
            return task;
        }
    }

    @SuppressWarnings("unchecked")
    private void start() {
        if (preExecute != null) {
            preExecute.onPreExecute();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // no params: an empty array of the work's own Params type (its bridge method casts to that type)
        Object[] none = new Object[0];
        for (java.lang.reflect.Method m : doInBackground == null ? new java.lang.reflect.Method[0] : doInBackground.getClass().getMethods()) {
            if (m.getName().equals("doInBackground") && !m.isBridge()) {
                none = (Object[]) java.lang.reflect.Array.newInstance(m.getParameterTypes()[1].getComponentType(), 0);
            }
        }
        final Object[] params = none;
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground == null ? null
                        : doInBackground.doInBackground(new IPublishProgress<Object>() {
                }, params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (postExecute != null && (viewActive == null || viewActive.isViewActive())) {
                            postExecute.onPostExecute(result);
                        }
                    }
                });
            }
        });
    }
}
