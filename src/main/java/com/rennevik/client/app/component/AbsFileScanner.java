/*
 * Base for IFileScanner implementations: stores a per-file callback and a FileFilter in protected
 * fields, null until set.
 */
package com.rennevik.client.app.component;

import java.io.FileFilter;

public abstract class AbsFileScanner implements IFileScanner {

    public abstract static interface Callback {

        public abstract void onScanningOne(String filePath);

    }

    protected Callback mCallback;

    protected FileFilter mFileFilter;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setFileFilter(FileFilter fileFilter) {
        mFileFilter = fileFilter;
    }

}
