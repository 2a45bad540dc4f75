/*
 * Stand-in for the Dropbox sign-in and file service, which can't be reached here: linking succeeds
 * at once and is remembered in the app's preferences, and the remote files are kept in a folder
 * on this machine (system property dropbox.standin.dir, by default dropbox-standin in the
 * temporary folder).
 */
package stubs.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DropboxStandIn {
	private static final String KEY_LINKED = "dropboxLinked";

	private SharedPreferences mPreferences;

	public DropboxStandIn(Context context) {
		mPreferences = context.getSharedPreferences("dropbox_standin", Context.MODE_PRIVATE);
	}

	public void link(Activity activity) {
		mPreferences.edit().putBoolean(KEY_LINKED, true).commit();
	}

	public void unlink() {
		mPreferences.edit().putBoolean(KEY_LINKED, false).commit();
	}

	public boolean isLinked() {
		return mPreferences.getBoolean(KEY_LINKED, false);
	}

	/** Modification time of a remote file, 0 when it does not exist. */
	public long lastModified(String path) {
		return remote(path).lastModified();
	}

	public void upload(String path, File file) throws IOException {
		File target = remote(path);
		target.getParentFile().mkdirs();
		// Written aside and moved in, so a reader never finds the remote file missing or half done.
		File part = new File(target.getPath() + ".part");
		Files.copy(file.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	public void download(String path, File file) throws IOException {
		Files.copy(remote(path).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static File remote(String path) {
		String folder = System.getProperty("dropbox.standin.dir",
				new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath());
		return new File(folder, path);
	}
}
