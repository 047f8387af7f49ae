package no.dalletro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Product images are cached under MobilBillettImages/Products/ on external storage. Every method
 * here builds that same path.
 */
public class ProductImages {
	public static final String externalStorageRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * tells the gallery app that we have a new image
	 * 
	 * @param context
	 *            Application context
	 * @param eachFile
	 *            File on storage
	 */
	public static final void scanMediaFile(final Context context, final File eachFile) {
		// A null MIME type lets the scanner infer it from the file extension. This is called for
		// deleted files too, so the media store drops them.
		MediaScannerConnection.scanFile(context, new String[] { eachFile.toString() }, null,
				new MediaScanListener());
	}

	/**
	 * Returns the local path, or null if the URL is malformed, I/O fails or the body is empty.
	 */
	public static String downloadImage(final String imgurl, final String productImageFileName) {
		String filename = null;
		try {
			String extention = "";
			// extract the file extention from the url
			final int lastdotindex = imgurl.lastIndexOf('.');
			// The extension keeps its dot, so a URL ending in "logo.png" gives ".png".
			if (lastdotindex > 0) {
				extention = imgurl.substring(lastdotindex);
			}
			URL url = new URL(imgurl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			String externalBaseDir = externalStorageRoot();
			// create a folder if it doesn't exist
			// for downloads
			String mobilBillettFolder = "MobilBillettImages";
			String productDirPath = externalBaseDir + "/" + mobilBillettFolder + "/" + "Products"
					+ "/";
			File folder = new File(productDirPath);
			if (!folder.exists()) {
				Log.i("create folder:", productDirPath);
				folder.mkdirs();
			}
			// The same product file name overwrites the earlier download.
			filename = productDirPath + productImageFileName + extention;
			Log.i("Local filename:", filename);
			File file = new File(filename);
			FileOutputStream fileout = new FileOutputStream(file);
			InputStream instream = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int bufferlen = 0;
			int total = 0;
			if (instream != null) {
				// read returns -1 at end of stream, and the > 0 test also stops on a zero-length
				// read.
				while ((bufferlen = instream.read(buffer)) > 0) {
					fileout.write(buffer, 0, bufferlen);
					total = total + bufferlen;
					Log.i("Progress:", "downloadedSize:" + total);
					/*
					 * at this place in the code we can publish the progress of
					 * the download to the UI
					 */
				}
			}
			fileout.flush();
			fileout.close();
			// An empty body returns null, but the zero-byte file stays on disk.
			if (total == 0) {
				filename = null;
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			filename = null;
		}
		// return null on error
		Log.i("filename:", "" + filename);
		return filename;
	}

	/**
	 * Loads an image bitmap from the file system, scaled down to about 1.2 megapixels.
	 * 
	 * @param path String
	 * @param context Context
	 * @return Bitmap
	 */
	public static Bitmap loadScaledBitmap(String path, Context context) {
		Bitmap bitmap = null;
		try {
			Uri uri = Uri.fromFile(new File(path));
			InputStream in = context.getContentResolver().openInputStream(uri);
			
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only pass: reads the dimensions without allocating pixels. The stream is
			// reopened below because this pass consumed it.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int scale = 1;
			// Finds the first scale at which area divided by scale squared is at most 1.2 million.
			// For 4000x3000 (12 million), scale 3 gives 1.33 million and scale 4 gives 0.75
			// million, so the loop stops at 4.
			while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > 1.2E06) {
				scale++;
			}

			in = context.getContentResolver().openInputStream(uri);
			if (scale > 1) {
				// Step back one so the sampled image stays above the target, e.g. 4 becomes 3.
				scale--;
				// scale to max possible inSampleSize that still is bigger than
				// target size
				o = new BitmapFactory.Options();
				o.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(in, null, o);
				// resize to desired dimensions
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				// Solves x*y = 1.2 million at the bitmap's aspect ratio. For 2000x1500, y =
				// sqrt(1.2e6 / 1.333) ≈ 949 and x ≈ 1265.
				double y = Math.sqrt(1.2E06 / (((double) width) / height));
				double x = (y / height) * width;
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
				// Frees the larger intermediate bitmap's pixels right away instead of waiting for
				// collection.
				bitmap.recycle();
				bitmap = scaledBitmap;
				System.gc();
			} else {
				// Images already at or under 1.2 megapixels are decoded at full size.
				bitmap = BitmapFactory.decodeStream(in);
			}
			in.close();
		} catch (IOException e) {
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Deletes all locally cached product images and their folder
	 * 
	 * @param context
	 *            Application Context
	 */
	public static void deleteCachedImages(final Context context) {
		final String externalBaseDir = externalStorageRoot();
		String mobilBillettFolder = "MobilBillettImages";
		// Must match the path used by downloadImage and getProductImageDirectory.
		String productDirPath = externalBaseDir + "/" + mobilBillettFolder + "/" + "Products"
				+ "/";
		final File productsFolder = new File(productDirPath);
		if (productsFolder.isDirectory()) {
			String children[] = productsFolder.list();
			for (int i = 0; i < children.length; i++) {
				File eachFile = new File(productsFolder, children[i]);
				eachFile.delete();
				// scanfile to let the gallery know
				scanMediaFile(context, eachFile);
			}
		}
		// Deleting a directory only succeeds once it is empty, so the folder stays if any file
		// delete failed.
		productsFolder.delete();
	}

	/**
	 * Returns the root directory of the image location in external storage
	 * 
	 * @return Root path for images
	 */
	public static String getProductImageDirectory() {
		final String externalBaseDir = externalStorageRoot();
		String mobilBillettFolder = "MobilBillettImages";
		String productsFolder = "Products";
		String productDirPath = externalBaseDir + "/" + mobilBillettFolder
				+ "/" + productsFolder + "/";
		return productDirPath;
	}

}
