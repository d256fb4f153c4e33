package com.alrodex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.services.ApiServerTestBase;

import java.util.function.BooleanSupplier;

/** The account screens' tests, against the API stand-in, and small steps through the screens. */
public abstract class AccountScreenTest extends ApiServerTestBase {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Runs the main looper until done holds, for at most 10 s, while AsyncTasks work in the background. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Types a phone or e-mail address, asks for its code, types the code the stand-in sent and submits. */
	static void confirmWithCode(Activity a, int field, String address, int sendCode, int codeField, int submit) throws InterruptedException {
		type(a, field, address);
		assertTrue(a.findViewById(sendCode).isShown() && a.findViewById(codeField).isShown());
		click(a, sendCode);
		waitFor(() -> server.lastCode(address) != null);
		type(a, codeField, server.lastCode(address));
		click(a, submit);
		waitFor(a::isFinishing);
	}

	static void signIn(LoginActivity login, String user, String password) throws InterruptedException {
		type(login, R.id.et_login_user, user);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
	}
}
