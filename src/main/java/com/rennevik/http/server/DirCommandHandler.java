package com.rennevik.http.server;

import android.content.Context;
import android.util.Log;

import com.rennevik.client.app.component.FileTypeFilter;
import com.rennevik.client.app.component.StorageManagerFgc;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Serves the phone file named by the request path, as PushLocalContentTask builds it:
 * "/" + URLEncoder.encode(path without its leading "/"). GET and HEAD, with "Range: bytes=a-b"
 * answered by 206. Only files on the phone's storages are served, as the scans find the pushed
 * media there; any other path, such as the app's private data, is not found.
 */
public class DirCommandHandler implements HttpRequestHandler {
    private static final String LOG_TAG = "DirCommandHandler";

    private final StorageManagerFgc mStorageManager;

    public DirCommandHandler(Context ctx) {
        mStorageManager = new StorageManagerFgc(ctx);
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        String uri = request.getRequestLine().getUri();
        String path = "/" + URLDecoder.decode(uri.substring(1), "UTF-8");
        File file = new File(path);
        Log.i(LOG_TAG, request.getRequestLine().getMethod() + " " + path);
        if (!file.isFile() || !isOnStorage(file)) {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            return;
        }
        String type = getContentType(file.getName());
        long len = file.length();
        response.setHeader("Accept-Ranges", "bytes");
        Header range = request.getFirstHeader("Range");
        long[] se = (range == null) ? null : parseRange(range.getValue(), len);
        if (se == null) {
            response.setEntity(new RangeFileEntity(file, type));
        } else if (se[0] >= len || se[0] >= se[1]) {
            response.setStatusCode(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
            response.setHeader("Content-Range", "bytes */" + len);
        } else {
            // [start, end) as RangeFileEntity takes it; the header names the last byte.
            response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
            response.setHeader("Content-Range", "bytes " + se[0] + "-" + (se[1] - 1) + "/" + len);
            response.setEntity(new RangeFileEntity(file, type, se[0], se[1]));
        }
    }

    /** Whether the file, with links and ".." resolved, lies under the external or internal storage root. */
    private boolean isOnStorage(File file) throws IOException {
        String path = file.getCanonicalPath();
        for (String root : new String[] { mStorageManager.getExternalStoragePath(), mStorageManager.getInternalStoragePath() }) {
            if (root != null && path.startsWith(new File(root).getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "bytes=a-b", "bytes=a-" or "bytes=-n" to {start, endExclusive}, the end cut to the file
     * length; null for any other form, which is then served whole.
     */
    private static long[] parseRange(String value, long len) {
        if (!value.startsWith("bytes=") || value.indexOf(',') >= 0) {
            return null;
        }
        String spec = value.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String a = spec.substring(0, dash).trim();
            String b = spec.substring(dash + 1).trim();
            if (a.length() == 0) {
                long n = Long.parseLong(b);
                return new long[] { Math.max(0, len - n), len };
            }
            long start = Long.parseLong(a);
            long end = (b.length() == 0) ? len : Math.min(Long.parseLong(b) + 1, len);
            return new long[] { start, end };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String getContentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null) {
            return type;
        }
        if (FileTypeFilter.isMovieFile(name)) {
            return "video/*";
        } else if (FileTypeFilter.isMusicFile(name)) {
            return "audio/*";
        } else if (FileTypeFilter.isPictureFile(name)) {
            return "image/*";
        }
        return "application/octet-stream";
    }
}
