/*
 * Checks that starting the app reaches the login screen, with the username, password and remember
 * fields shown and the sign-in and guest buttons present.
 */
package jp.co.renrevan.kineticforumapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.renrevan.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void theSplashHandsOverToTheLoginScreen() {
		start();
		assertTrue(((EditText) view(R.id.txtUsername)).isShown());
		assertTrue(((EditText) view(R.id.txtPassword)).isShown());
		assertTrue(((CheckBox) view(R.id.chkRemember)).isShown());
		assertEquals(message(R.string.btnLogin), ((Button) view(R.id.btnLogin)).getText().toString());
		assertEquals(View.VISIBLE, ((Button) view(R.id.btnGuessLogin)).getVisibility());
	}
}
