package no.dalletro.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs the end of a media scan that ProductImages.scanMediaFile started.
 */
public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.i("MediaScanListener", "Scanned " + path + " -> " + uri);
	}
}
