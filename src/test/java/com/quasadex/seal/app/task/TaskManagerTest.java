/*
 * Tasks here run as anonymous Task subclasses whose doBackground either returns success, publishes
 * an error or throws. They are submitted alone or inside a Tasks group to the shared TaskManager,
 * and each callback is recorded in calls in the order the main looper delivers it. The finish
 * helper is the sync point: it polls findRunningTask until the named tasks leave the running list,
 * then drains the main looper so the callbacks run before any assertion reads calls.
 */
package com.quasadex.seal.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Tasks run on the manager's pool and report back on the main thread, alone and in a group. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    /**
     * JUnit creates a new test instance for each test method, so entries recorded in one test
     * never show up in another.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * A non-null failure is thrown before anything else, so only onException sees it. Otherwise a
     * result equal to RESULT_ERROR first publishes code 7 with "refused", which onError records as
     * "name error 7 refused".
     */
    private Task task(final String name, final int result, final Exception failure) {
        Task t = new Task() {
            @Override
            protected int doBackground() throws Exception {
                if (failure != null)
                    throw failure;
                if (result == RESULT_ERROR)
                    publishError(7, "refused");
                return result;
            }

            @Override
            protected void onSuccess() {
                calls.add(name + " success");
            }

            @Override
            protected void onError(int code, String message) {
                calls.add(name + " error " + code + " " + message);
            }

            @Override
            protected void onException(Exception e) {
                calls.add(name + " exception " + e.getMessage());
            }
        };
        // The name set here is the key that finish later passes to findRunningTask.
        t.setName(name);
        return t;
    }

    /** Waits until the named tasks left the running list, then runs the main thread's callbacks. */
    private void finish(String... names) throws InterruptedException {
        // Each name waits at most 500 × 10 ms, about 5 seconds. A task still running after that
        // fails the assertNull below instead of hanging the test.
        for (String name : names)
            for (int i = 0; i < 500 && TaskManager.getManager().findRunningTask(name) != null; i++)
                Thread.sleep(10);
        // The callbacks are queued on the main looper. Without this idle call, calls would still
        // be empty when the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : names)
            assertNull(TaskManager.getManager().findRunningTask(name));
    }

    @Test
    public void successErrorAndExceptionReachTheirCallbacks() throws Exception {
        Task ok = task("ok", Task.RESULT_SUCCESS, null);
        TaskManager.getManager().submit(ok);
        // Each task is finished before the next is submitted, so calls fills in submission order,
        // which the string comparison at the end depends on.
        finish("ok");
        TaskManager.getManager().submit(task("bad", Task.RESULT_ERROR, null));
        finish("bad");
        TaskManager.getManager().submit(task("boom", Task.RESULT_SUCCESS, new IllegalStateException("no network")));
        finish("boom");
        assertEquals(Task.STATUS_SUCCESS, ok.getStatus());
        // The expected text is List.toString of the three recorded entries, in submission order.
        assertEquals("[ok success, bad error 7 refused, boom exception no network]", calls.toString());
    }

    @Test
    public void groupSucceedsOnceEveryTaskSucceeded() throws Exception {
        Tasks group = new Tasks() {
            @Override
            protected void onSuccess() {
                calls.add("group success");
            }

            @Override
            protected void onError(int code, String message) {
                calls.add("group error " + code);
            }
        };
        group.add(task("a", Task.RESULT_SUCCESS, null));
        group.add(task("b", Task.RESULT_ERROR, null));
        // Task b publishes error 7, so the group's onError records that code while its onSuccess
        // must stay silent.
        TaskManager.getManager().submit(group);
        finish("a", "b");
        assertEquals(false, group.isSuccess());
        assertEquals(true, calls.contains("group error 7"));
        assertEquals(false, calls.contains("group success"));
    }
}
