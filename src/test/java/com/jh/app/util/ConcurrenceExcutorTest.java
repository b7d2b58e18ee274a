/*
 * Tests the worker pool's task lifecycle. A task's doTask runs on a worker thread and its success
 * on the main looper, and an unchecked error thrown from doTask reaches fail(JHException) and then
 * fail(String). executeTaskIfNotExist drops a second submission of a task object that is still
 * running, but runs a different object of the same class. Each test records its callbacks in a
 * list and waits with TestSupport.await, which idles the main looper so work posted there runs.
 */
package com.jh.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jh.TestSupport;
import com.jh.exception.JHException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConcurrenceExcutorTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty; callbacks append to it
     * in the order they run.
     */
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void successRunsOnTheMainLooperAfterDoTask() {
        ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
            @Override
            public void doTask() {
                calls.add("doTask main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void success() {
                calls.add("success main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        TestSupport.await(() -> calls.size() == 2);
        // doTask ran off the main looper and success on it, in that order; success only runs once
        // await idles the main looper.
        assertEquals("[doTask main=false, success main=true]", calls.toString());
    }

    @Test
    public void anUncheckedErrorInDoTaskReachesBothFailMethods() {
        ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
            @Override
            public void doTask() {
                throw new IllegalStateException("broken");
            }

            @Override
            public void fail(JHException e) {
                calls.add("fail(JHException)");
                // Passing the error on to super is what leads to fail(String); the expected list
                // shows it gets the thrown exception's message, "broken", and that success is
                // never called.
                super.fail(e);
            }

            @Override
            public void fail(String message) {
                calls.add("fail(" + message + ")");
            }

            @Override
            public void success() {
                calls.add("success");
            }
        });
        TestSupport.await(() -> calls.size() == 2);
        assertEquals("[fail(JHException), fail(broken)]", calls.toString());
    }

    @Test
    public void executeTaskIfNotExistSkipsTheSameInstanceButNotAnEqualOne() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // doTask blocks on the latch for up to 5 s, so the first task is still running when it is
        // handed in a second time.
        class Blocking extends BaseTask {
            int runs;

            @Override
            public void doTask() throws JHException {
                runs++;
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new JHException(e);
                }
            }
        }
        Blocking first = new Blocking();
        Blocking second = new Blocking();
        ConcurrenceExcutor executor = new ConcurrenceExcutor(2);
        // The repeat submission of first comes while it is still blocked, so it is skipped; second
        // is a different object of the same class and does run.
        executor.executeTaskIfNotExist(first);
        executor.executeTaskIfNotExist(first);
        executor.executeTaskIfNotExist(second);
        // Releasing the latch lets both blocked doTask calls finish.
        release.countDown();
        TestSupport.await(() -> first.runs == 1 && second.runs == 1);
        // The pause leaves time for any extra run to happen before the counts are checked once
        // more.
        Thread.sleep(100);
        assertTrue(first.runs == 1 && second.runs == 1);
    }
}
