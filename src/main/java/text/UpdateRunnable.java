package text;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.pedarpesar.app.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.web.Updater;

/**
 * Mode 1 downloads the update APK to the cache, reporting 0 to 100 (or -1 on failure) to the page,
 * then hands it to the system installer; its status comes back to MainActivity.
 */
public final class UpdateRunnable implements Runnable {
    public final Updater updater;
    public final String url;
    public final int mode;

    public UpdateRunnable(Updater updater, String url, int mode) {
        this.updater = updater;
        this.url = url;
        this.mode = mode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.updater.activity;
        try {
            File apk = new File(activity.getCacheDir(), "update.apk");
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                report(0);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    copy(in, out, conn.getContentLengthLong());
                }
            } finally {
                conn.disconnect();
            }
            report(100);
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                    copy(in, out, -1);
                }
                Intent status = new Intent(activity, MainActivity.class).setAction(MainActivity.ACTION_INSTALL_STATUS);
                session.commit(PendingIntent.getActivity(activity, sessionId, status, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
            }
        } catch (Exception e) {
            report(-1);
        } finally {
            this.updater.busy = false;
        }
    }

    /** Copies the stream, reporting each whole percent when the total length is known. */
    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int reported = 0;
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            done += n;
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            if (percent > reported && percent < 100) {
                reported = percent;
                report(percent);
            }
        }
    }

    private void report(int percent) {
        this.updater.activity.handler.post(() -> this.updater.progress.invoke(percent));
    }
}
