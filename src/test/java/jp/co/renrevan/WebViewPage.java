package jp.co.renrevan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's web view as far as Robolectric's leaves it out: it keeps what was POSTed and gives
 * a picture of its page.
 */
@Implements(WebView.class)
public class WebViewPage extends ShadowWebView {

	public String postedUrl;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
	}

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(320, 480);
		canvas.drawColor(Color.WHITE);
		picture.endRecording();
		return picture;
	}
}
