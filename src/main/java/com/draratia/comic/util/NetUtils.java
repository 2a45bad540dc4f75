/*
 * Fetches data over HTTP. It saves an image to a file through a temporary file, decodes an image
 * straight into a Bitmap, reads a page body as a string, cuts the domain out of a URL, and
 * re-encodes a URL's path. downloadURLBitmap builds its request URL with createValidURL, so
 * non-ASCII characters and spaces in the path are escaped before the connection opens. The network
 * methods catch I/O errors and report them through their result, false, null or "", rather than
 * throwing.
 */
package com.draratia.comic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class NetUtils {
	
	private static final String TAG = "NetUtils";
	public static final int CONNECTION_TIMED_OUT = 10000;
	
	/**
	 * Thrown by downloadURLBitmap when the target file exists and overWrite is false.
	 */
	public static class FileExistException extends Exception {
		private static final long serialVersionUID = 1L;
	};
	
	/**
	 * cancelFlag is shared with the caller. The loop checks it after every read, so setting it
	 * from another thread stops the download, which then reports failure.
	 */
	public static boolean downloadURLBitmap(String url, File imageFile, String headerReferer, boolean overWrite, AtomicBoolean cancelFlag) 
			throws MalformedURLException, FileExistException {
		boolean doSuccess = false;
		// The URL is checked first, so a malformed URL throws even when the target file exists.
		URL imageURL = createValidURL(url);
		
		if (imageFile.exists() && !overWrite) {
			throw new FileExistException();
		}
		
		File tmpFile = new File(imageFile.toString() + ".tmp");
		// Picks a free temporary name next to the target. For a.jpg it tries a.jpg.tmp, then
		// a.jpg2.tmp, a.jpg3.tmp and so on.
		int i = 1;
		while (tmpFile.exists()) {
			i++;
			tmpFile = new File(imageFile.toString() + i + ".tmp");
		}
		
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
			conn.setRequestProperty("Referer", headerReferer);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestMethod("GET");
			conn.setUseCaches(true);
			// Only the read timeout of 10,000 ms is set; the connect step uses the connection's
			// default.
			conn.setReadTimeout(CONNECTION_TIMED_OUT);
            conn.connect();

			is = conn.getInputStream();
			tmpFile.createNewFile();
			fos = new FileOutputStream(tmpFile);
			byte[] buf = new byte[16384];

			do {
				// read returns -1 at end of stream, which ends the loop. The cancel flag is
				// checked only after a chunk of up to 16384 bytes has been written.
				int numread = is.read(buf, 0, buf.length);
				if (numread < 0)
					break;
				fos.write(buf, 0, numread);
			} while (!cancelFlag.get());

			if (cancelFlag.get()) {
				doSuccess = false;
			} else {
				// Success is the result of renameTo, so a failed rename removes the temp file below.
				doSuccess = tmpFile.renameTo(imageFile);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including an exception, so a partial or cancelled download never
			// stays on disk. Errors while closing the streams are ignored.
			if (!doSuccess)
				tmpFile.delete();
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return doSuccess;
	}
	
	/**
	 * Returns null on a malformed URL, on an I/O error, or when BitmapFactory cannot decode the
	 * stream.
	 */
	public static Bitmap getURLBitmap(String url){   
		Bitmap bitmap = null;
		URL imageURL = null;         
		try {            
			imageURL = new URL(url);       
		} catch (MalformedURLException e) {           
			return bitmap;        
		}            
		try {                      
			HttpURLConnection conn = (HttpURLConnection)imageURL.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(CONNECTION_TIMED_OUT);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);     
			bis.close();
			conn.disconnect();
        } catch (IOException e) {            
            e.printStackTrace();    
        }                
        return bitmap;   
    }  
	
	public static String performHttpGetRequest(String url) {
		// The one-argument form decodes the body as GBK; the form with headers decodes it as UTF8.
		return performHttpGetRequest(url, "GBK");			
	}
	
	public static String performHttpGetRequest(String url, Header...headers) {
		return performHttpGetRequest(url, "UTF8", headers);
	}
	
	/**
	 * Returns "" on a non-200 status and on any caught exception, the same value an empty body
	 * gives. defaultCharset is used only when the response does not name a charset.
	 */
	public static String performHttpGetRequest(String url, String defaultCharset, Header... headers) {
		String strResult = "";
		HttpGet httpRequest = new HttpGet(url);
		for (Header header: headers)
			httpRequest.addHeader(header);
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), defaultCharset);
			} else {
				Log.e(TAG, "Internet Error: " + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	public static String getDomainURL(String url) {
		String domain = null;
		Pattern p = Pattern.compile("(http://(.*?)/)");
		Matcher m = p.matcher(url);
		if (m.find())
			domain = m.group(1);
		return domain;
	}
	
	public static URL createValidURL(String url) 
			throws MalformedURLException {
		URL tmpURL = new URL(url);
		// Resolving the absolute path "/index.htm" keeps only the scheme, host and port. The final
		// URL then takes its path from the re-encoded file part.
		URL tmpURL2 = new URL(tmpURL, "/index.htm");
		URL hostURL = new URL(tmpURL2.toString());
		
		// for filenames with Non-ASCII characters
		String file = "";	
		try {
			file = URLEncoder.encode(tmpURL.getFile(), "UTF-8");
			// Encoding escapes the slashes, the query's marks and the percent signs of escapes
			// already there too, so they are put back. '+' from spaces becomes %20 for use in a
			// path. For example "/a b/c?d=%41" becomes "/a%20b/c?d=%41".
			file = file.replaceAll("%2F", "/");
			file = file.replaceAll("%3F", "?").replaceAll("%26", "&").replaceAll("%3D", "=");
			file = file.replaceAll("\\+", "%20");
			file = file.replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		URL imageURL = new URL(hostURL, file);
		return imageURL;
	}	
}
