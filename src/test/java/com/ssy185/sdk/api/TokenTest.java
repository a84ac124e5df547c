/*
 * Drives the licence token flows through the test screen's buttons and through the SDK's periodic
 * check task. Each test then checks the status text, the stored token, the token server's request
 * log and whether speed ends up off. Before each test the stored token is emptied, the failure
 * count is zeroed, a fresh server is started on a free port and the screen is opened; the server
 * is stopped afterwards. Static state such as whether the periodic timer has started and the
 * task's run count carries over between tests, so the first test bases its expectations on the
 * values it reads at its start.
 */
package com.ssy185.sdk.api;

import static com.ssy185.app.test.SgTestSupport.await;
import static com.ssy185.app.test.SgTestSupport.click;
import static com.ssy185.app.test.SgTestSupport.leaveSpeedOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import _sg.config.TokenStore;
import _sg.hook.HookController;
import _sg.speed.SpeedManager;

import com.ssy185.app.test.MainActivity;
import com.ssy185.app.test.SgTestSupport;
import com.ssy185.server.TokenServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The licence token's jobs, from the helper SDK's test screen, against the refusing server. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    private TokenServer server;
    private MainActivity screen;

    @Before
    public void setUp() throws Exception {
        // These are static fields that outlive a single test in the same JVM, so they are reset
        // here to keep each test independent of the ones before it.
        TokenStore.token = "";
        GameSpeederSdk.failedCheckCount = 0;
        // Port 0 lets the system choose a free port, and startServer writes that address into the
        // app's metadata setting before the screen opens.
        server = SgTestSupport.startServer();
        screen = SgTestSupport.openScreen();
    }

    @After
    public void tearDown() {
        // Runs after every test to free the server's port.
        server.stop();
    }

    /**
     * Speed counts as off only when the hook is disabled, the speed config is disabled and the
     * rate is exactly 1.0; leaveSpeedOn sets 3x and enabled, so each part is checked.
     */
    private boolean speedOff() {
        return !HookController.getInstance().enabled && !SpeedManager.getInstance().config.enabled
                && SpeedManager.getInstance().config.rate == 1.0d;
    }

    @Test
    public void authTellsWhyAndStartsThePeriodicCheckOnce() throws Exception {
        // timerStarted may already be true from an earlier test in the same JVM, and the run
        // counts expected below depend on it.
        boolean started = GameSpeederSdk.timerStarted;
        final int runs = TokenCheckTask.runCount;
        screen.tokenInput.setText("caller-token");
        click(screen, "验证 token");
        await(() -> screen.status.getText().length() > 0);
        assertEquals("token 无效：未知错误", screen.status.getText().toString());
        // A refused token is not saved, so the store stays empty.
        assertEquals("", TokenStore.token);
        // The last logged request carries the typed token in its JSON body.
        assertTrue(server.log.get(server.log.size() - 1).contains("\"token\":\"caller-token\""));
        // Only when this click was the first to start the timer is the timer's first run awaited:
        // one run, which fails and raises the failure count to 1.
        if (!started) {
            await(() -> TokenCheckTask.runCount == runs + 1 && GameSpeederSdk.failedCheckCount == 1);
        }
        assertTrue(GameSpeederSdk.timerStarted);

        // Clearing the status lets the next await notice the new answer.
        screen.status.setText("");
        // With the server gone, the same click must report the network error instead.
        server.stop();
        click(screen, "验证 token");
        await(() -> screen.status.getText().length() > 0);
        assertEquals("token 无效：网络错误", screen.status.getText().toString());
        // The pause gives a second timer start time to show up as an extra run; the count must not
        // grow, so the check is started at most once. For example, if started was false and runs
        // was 4, the count stays 5.
        Thread.sleep(300);
        assertEquals(started ? runs : runs + 1, TokenCheckTask.runCount);
    }

    @Test
    public void thirdFailedPeriodicCheckClearsTokenAndDisablesSpeed() throws Exception {
        TokenStore.token = "stored-token";
        leaveSpeedOn();
        // Running the task by hand rather than waiting for the timer makes each failure land one
        // at a time.
        TokenCheckTask task = new TokenCheckTask(screen.getApplicationContext(), screen.getApplicationContext());
        // The first two failures only raise the counter; the token and the speed hook stay as they
        // were.
        for (int i = 1; i <= 2; i++) {
            task.run();
            // A final copy is needed for the lambda to capture the loop value.
            final int failures = i;
            await(() -> GameSpeederSdk.failedCheckCount == failures);
            assertEquals("stored-token", TokenStore.token);
            assertTrue(HookController.getInstance().enabled);
        }
        // The third failure shows the limit message, clears the token, resets the counter to 0 and
        // turns speed off.
        task.run();
        await(() -> screen.status.getText().length() > 0);
        assertEquals("检查token失败超过3次", screen.status.getText().toString());
        assertEquals("", TokenStore.token);
        assertEquals(0, GameSpeederSdk.failedCheckCount);
        assertTrue(speedOff());
    }

    @Test
    public void checkingTheStoredTokenKeepsSpeedOffWhateverTheAnswer() throws Exception {
        // First case: with no token stored, no request is sent, yet speed still goes off.
        leaveSpeedOn();
        click(screen, "检查已存 token");
        await(this::speedOff);
        assertTrue(server.log.isEmpty());

        // Second case: a stored token is checked against the server, refused and cleared.
        TokenStore.token = "refused-token";
        leaveSpeedOn();
        click(screen, "检查已存 token");
        await(this::speedOff);
        assertTrue(server.log.get(server.log.size() - 1).startsWith("/token/check"));
        assertEquals("", TokenStore.token);

        // Third case: after expire, the check of the old token is followed by a /token/get
        // request, and the token still ends empty with speed off.
        TokenStore.token = "old-token";
        server.expire("old-token");
        leaveSpeedOn();
        click(screen, "检查已存 token");
        await(() -> server.log.get(server.log.size() - 1).startsWith("/token/get"));
        assertTrue(speedOff());
        assertEquals("", TokenStore.token);
        assertTrue(server.log.get(server.log.size() - 2).startsWith("/token/check {\"token\":\"old-token\""));
    }

    @Test
    public void anAnswerWithoutACodeLeavesTheTokenUnsavedAndSpeedOff() throws Exception {
        // A separate server records every path it is asked for and gives the same reply to each.
        // The list is synchronized because the server's handler thread adds to it while the test
        // thread reads it.
        final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // The reply has a message and data but no code field.
            byte[] answer = "{\"msg\":\"ok\",\"data\":{\"token\":\"b2s=\",\"speed\":1}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        bare.start();
        try {
            SgTestSupport.pointAt("http://127.0.0.1:" + bare.getAddress().getPort());
            screen.tokenInput.setText("caller-token");
            click(screen, "验证 token");
            await(() -> screen.status.getText().length() > 0);
            // A reply without a code is reported as the unknown error.
            assertEquals("token 无效：未知错误", screen.status.getText().toString());

            // Token init sends a check and then a get to this server; neither reply saves the
            // token.
            GameSpeedZhipianSdk.startTokenInit();
            await(() -> paths.contains("/token/get"));
            // The sleep and idle let any further request or posted callback arrive before the list
            // is compared exactly.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList("/token/check", "/token/get"), paths);
            assertEquals("", TokenStore.token);
            // With no token saved, the 2x button must leave speed off even though it was just left
            // on.
            leaveSpeedOn();
            click(screen, "二倍速");
            await(this::speedOff);
        } finally {
            bare.stop(0);
        }
    }
}
