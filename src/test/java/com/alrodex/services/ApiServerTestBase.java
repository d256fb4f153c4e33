package com.alrodex.services;

import android.os.AsyncTask;
import android.os.Looper;

import com.alrodex.models.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the services against the backend's stand-in (stubs/api-server), started once per JVM on a
 * free port; every test starts from its seed data, signed out. Seed members: 13800000001/123456
 * (uid 1, friend of 2), 13800000002/654321 (uid 2), 13800000003/111111 (uid 3).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiServerTestBase {
    protected static ApiServer server;

    @Before
    public void pointServicesAtServer() throws Exception {
        if (server == null) server = ApiServer.start(0);
        else server.reset();
        System.setProperty("alrodex.api.url", server.url());
        System.setProperty("alrodex.weixin.url", server.url() + "sns/oauth2/access_token");
    }

    @After
    public void finishRunningTasks() throws InterruptedException {
        // A screen's tasks that are still running end here, so that no answer reaches the next
        // test's setup. Tasks run one after another, so this one runs when those before it are done.
        CountDownLatch tasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearAddresses() {
        System.clearProperty("alrodex.api.url");
        System.clearProperty("alrodex.weixin.url");
    }

    static Member signIn(String user, String password) {
        return new MemberService().signIn(user, password).getData();
    }
}
