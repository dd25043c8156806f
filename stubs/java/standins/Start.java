/*
 * The app's start on the stand-in phone: `mvn -q test -Dtest=Start` (see README). It starts the
 * stand-in clinic server, launches the launcher activity, lets the phone's clock run until the
 * login screen waits for a person, prints what it shows and writes target/screens/login.png.
 */
package standins;

import java.io.File;
import java.time.Duration;

import jp.co.renrevan.kineticforumapp.LoginActivity;
import jp.co.renrevan.kineticforumapp.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ClinicServer.start();
		Phone phone = new Phone().launch(SplashActivity.class);
		while (!(phone.current() instanceof LoginActivity)) {
			phone.run(Duration.ofMillis(500));
		}
		phone.run(Duration.ofSeconds(1));
		print(phone, "login");
	}

	private static void print(Phone phone, String name) throws Exception {
		File png = new File("target/screens/" + name + ".png");
		phone.screenshot(png);
		System.out.println(phone.screenText() + "(screen: " + png + ")\n");
	}
}
