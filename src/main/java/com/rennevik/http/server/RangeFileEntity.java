/*
 * Sends a file, or one byte span of it, as an HTTP response body. A span is half-open: it runs
 * from start up to but not including end. An empty or inverted span collapses to start = end = 0,
 * which both methods read as "whole file". getContentLength and writeTo work out their size from
 * the same fields, so the declared length matches the bytes written.
 */
package com.rennevik.http.server;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class RangeFileEntity extends FileEntity{
    private long mRangeStart = 0;
    private long mRangeEnd = 0;
    private static final String LOG_TAG = "RangeFileEntity";

    public RangeFileEntity(File file, String contentType) {
        super(file,contentType);
        mRangeEnd = 0;
        mRangeStart = 0;
    }

    public RangeFileEntity(File file,String contentType,long start,long end)
    {
        super(file,contentType);
        // Negative bounds clamp to 0. For example, start 300 and end 100 form an inverted span and
        // fall back to the whole file.
        mRangeStart = (start < 0) ? 0:start;
        mRangeEnd = (end < 0) ? 0:end;
        if(mRangeStart >= mRangeEnd)
        {
            mRangeEnd = 0;
            mRangeStart = 0;
        }
    }

    @Override
    public long getContentLength()
    {
        long len;
        // Equal bounds mean the whole file; otherwise the length is end minus start, so bounds of
        // 100 and 300 give 200.
        if(mRangeStart == mRangeEnd)
            len = super.getContentLength();
        else
            len = mRangeEnd - mRangeStart;
        Log.i(LOG_TAG,"ContentLength" + " = " + len);
        return len;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream instream = new FileInputStream(this.file);
        try
        {
            int readedLen;
            long readedTotalLen = 0;
            byte[] tmp = new byte[4096];
            long targetReadedLen;
            if(mRangeStart != mRangeEnd)
            {
                targetReadedLen = mRangeEnd - mRangeStart;
                instream.skip(mRangeStart);
            }
            else
            {
                targetReadedLen = file.length();
            }
            // Each read is capped at the bytes still owed, so the last read never overshoots. For
            // example, a 5000-byte target reads 4096 and then 904.
            int toReadLenOneTime = 4096;
            if(toReadLenOneTime > targetReadedLen)
            {
                toReadLenOneTime = (int)targetReadedLen;
            }
            while ((readedLen = instream.read(tmp,0,toReadLenOneTime)) != -1)
            {
                outstream.write(tmp, 0, readedLen);
                readedTotalLen += readedLen;
                // For an empty file the cap is 0, so read returns 0 and this check ends the loop.
                if(readedTotalLen >= targetReadedLen)
                    break;
                if((targetReadedLen - readedTotalLen ) < toReadLenOneTime)
                {
                    toReadLenOneTime = (int)(targetReadedLen - readedTotalLen);
                }
            }
            outstream.flush();
            Log.i(LOG_TAG,"writeTo len =" + readedTotalLen);
        }finally {
            instream.close();
        }
    }
}
