/*
 * Tests LoginActivity against the mock server: a valid login posts the typed username and password
 * as JSON to LoginPlus, keeps the returned token and user fields and starts MainActivity, while an
 * empty field is stopped before any request.
 */
package fenrovan.com.onisplus;

import fenrovan.com.onisplus.activity.LoginActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.utils.ServerUtil;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

public class LoginTest extends ScreenCase {

    @Test
    public void logsInAndOpensMainWithTheUsersData() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, "123456");
        type(login, R.id.password, "secret");
        JsonObject user = new JsonObject();
        user.addProperty("token", "t-1");
        user.addProperty("empName", "Бат");
        // The reply is set up before the tap so the request the tap sends gets it.
        reply(true, "", user);
        tap(login, R.id.btnLogin);

        RecordedRequest sent = request();
        assertEquals("/Login/Login/LoginPlus", sent.getPath());
        JsonObject body = json(sent);
        assertEquals("123456", body.get("username").getAsString());
        assertEquals("secret", body.get("password").getAsString());
        Intent next = started(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The returned token is kept in ServerUtil's static field.
        assertEquals("t-1", ServerUtil.token);
        assertEquals("Бат", app.getUserData().getEmpName());
        // The username comes from the typed field, since the reply holds no username.
        assertEquals("123456", app.getUserData().getUsername());
    }

    @Test
    public void anEmptyFieldShowsTheEmptyMessageAndSendsNothing() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, "123456");
        tap(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.empty), dialogText());
        // No request at all proves the empty check runs before anything goes to the network.
        assertEquals(0, server.getRequestCount());
    }
}
