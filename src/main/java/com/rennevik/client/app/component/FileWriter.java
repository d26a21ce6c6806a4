/*
 * Writes a string, or a list of strings, to one file path fixed at construction, replacing the
 * file's earlier contents each time. Errors are printed and swallowed, so callers get no sign of
 * failure. Null or empty input only logs an error and leaves the file untouched.
 */
package com.rennevik.client.app.component;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class FileWriter {

    private static final String LOG_TAG = "FileWriter";

    private String mFilePath;

    public FileWriter(String filePath) {
        mFilePath = filePath;
    }

    public void write(String value) {
        if (value != null && value.length() != 0) {
            OutputStream os = null;
            Writer writer = null;
            try {
                // FileOutputStream opened without append truncates the file, so each call replaces
                // what an earlier write stored.
                os = new FileOutputStream(mFilePath);
                // OutputStreamWriter here uses the platform default charset.
                writer = new BufferedWriter(new OutputStreamWriter(os));
                writer.write(value);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null) {
                        // Closing the BufferedWriter also closes the wrapped stream, so the later
                        // os.close() has nothing left to do.
                        writer.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            Log.e(LOG_TAG, "invalid string !");
        }
    }

    public void write(List<String> list) {
        if (list != null && list.size() != 0) {
            OutputStream os = null;
            Writer writer = null;
            try {
                os = new FileOutputStream(mFilePath);
                writer = new BufferedWriter(new OutputStreamWriter(os));
                // Strings are written back to back with no separator, so callers must include any
                // line breaks themselves.
                for (String s : list) {
                    writer.write(s);
                }

                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            Log.e(LOG_TAG, "invalid list !");
        }
    }

}
