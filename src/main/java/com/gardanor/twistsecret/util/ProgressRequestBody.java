package com.gardanor.twistsecret.util;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file part whose length is known before it is written, so a ProgressMultipartBuilder body
 * can report progress against its exact total.
 */
public class ProgressRequestBody extends RequestBody {

    private final File mFile;
    private final String mMimeType;

    public ProgressRequestBody(File file, String mimeType) {
        mFile = file;
        mMimeType = mimeType;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mMimeType);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(mFile);
        try {
            sink.writeAll(source);
        } finally {
            source.close();
        }
    }
}
