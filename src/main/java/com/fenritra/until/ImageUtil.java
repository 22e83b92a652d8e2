/*
 * Downloads the resource at a URL and decodes it into a Drawable, closing the stream even when
 * decoding throws.
 */
package com.fenritra.until;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

	public static Drawable loadImageFromUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return Drawable.createFromStream(in, url);
		} finally {
			in.close();
		}
	}
}
