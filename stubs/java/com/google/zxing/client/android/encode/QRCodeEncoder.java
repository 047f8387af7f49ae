/*
 * Stand-in for the QRCodeEncoder of the zxing Barcode Scanner app (com.google.zxing.client.android.encode),
 * which is in no served package. Written from the app's callers (QrCodeEncodeTask, TicketFragment):
 * it reads the encode intent's format, data and background colour and hands the encoding to zxing core.
 */
package com.google.zxing.client.android.encode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeEncoder {

	private final int dimension;
	private final String contents;
	private final BarcodeFormat format;
	private final int background;

	public QRCodeEncoder(Intent intent, int dimension) {
		this.dimension = dimension;
		this.format = BarcodeFormat.valueOf(intent.getStringExtra("ENCODE_FORMAT"));
		this.contents = intent.getStringExtra("ENCODE_DATA");
		this.background = intent.getIntExtra("ENCODE_BACKGROUND_COLOR", Color.WHITE);
	}

	/** Returns null when there is nothing to encode. */
	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null || contents.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? Color.BLACK : background;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
