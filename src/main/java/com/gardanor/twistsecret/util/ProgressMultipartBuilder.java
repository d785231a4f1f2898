/*
 * Collects parts as parallel header and body lists, then builds a RequestBody that writes them in
 * multipart form around a random UUID boundary. The body's length comes from running the same
 * writer in counting mode, which writes only the framing into a scratch Buffer and adds each
 * part's declared length instead of its bytes; the result is cached. writeTo gets that length
 * first, then wraps the sink so that each write reaching it reports the running byte count and the
 * total to the listener.
 */
package com.gardanor.twistsecret.util;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Builds a multipart body, like OkHttp's MultipartBuilder, whose length is exact (each part must
 * know its own) and which tells its listener how many of those bytes have been written.
 */
public class ProgressMultipartBuilder {

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHDASH = {'-', '-'};

    private final String mBoundary = UUID.randomUUID().toString();
    /**
     * Stays multipart/mixed until type() is called.
     */
    private MediaType mType = MultipartBuilder.MIXED;
    private ProgressListener mProgressListener;
    private final List<Headers> mPartHeaders = new ArrayList<>();
    private final List<RequestBody> mPartBodies = new ArrayList<>();

    public ProgressMultipartBuilder type(MediaType type) {
        // Only the top-level type is checked, so any multipart subtype is accepted.
        if (!type.type().equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + type);
        }
        mType = type;
        return this;
    }

    public ProgressMultipartBuilder progressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
        return this;
    }

    /**
     * The body's own type and length are written as the part's Content-Type and Content-Length,
     * so the headers may not hold them.
     */
    public ProgressMultipartBuilder addPart(Headers headers, RequestBody body) {
        if (headers.get("Content-Type") != null || headers.get("Content-Length") != null) {
            throw new IllegalArgumentException("Unexpected Content-Type or Content-Length header");
        }
        mPartHeaders.add(headers);
        mPartBodies.add(body);
        return this;
    }

    public RequestBody build() {
        if (mPartBodies.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        return new MultipartRequestBody();
    }

    private class MultipartRequestBody extends RequestBody {

        private long mContentLength = -1L;

        @Override
        public MediaType contentType() {
            // The boundary parameter must be the same string that writeParts puts between the
            // parts.
            return MediaType.parse(mType + "; boundary=" + mBoundary);
        }

        @Override
        public long contentLength() throws IOException {
            // -1 marks a length not yet computed; the counting pass runs once and later calls,
            // including the one in writeTo, reuse it.
            if (mContentLength == -1L) {
                mContentLength = writeParts(null);
            }
            return mContentLength;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Taken before any byte is written, so every progress report carries the same total.
            final long contentLength = contentLength();
            // Writes reach the ForwardingSink only as the outer buffer passes them on, so progress
            // arrives in chunks; the flush at the end pushes the last bytes and the last report.
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long mBytesWritten = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // The count rises only after the forwarded write returns, so bytes from a
                    // write that throws are not reported.
                    super.write(source, byteCount);
                    mBytesWritten += byteCount;
                    if (mProgressListener != null) {
                        mProgressListener.onProgress(mBytesWritten, contentLength);
                    }
                }
            });
            writeParts(countingSink);
            countingSink.flush();
        }

        /**
         * Writes every part to the sink, or with a null sink only counts the bytes it would
         * write. Returns that count.
         */
        private long writeParts(BufferedSink sink) throws IOException {
            Buffer counter = null;
            if (sink == null) {
                // Counting mode: the framing goes into a scratch Buffer and counter stays
                // non-null, which is how the later steps know not to write bodies.
                sink = counter = new Buffer();
            }
            long bodiesLength = 0L;
            for (int i = 0; i < mPartBodies.size(); i++) {
                Headers headers = mPartHeaders.get(i);
                RequestBody body = mPartBodies.get(i);
                sink.write(DASHDASH).writeUtf8(mBoundary).write(CRLF);
                for (int h = 0; h < headers.size(); h++) {
                    sink.writeUtf8(headers.name(h)).writeUtf8(": ").writeUtf8(headers.value(h)).write(CRLF);
                }
                // A body with a null content type gets no Content-Type line.
                if (body.contentType() != null) {
                    sink.writeUtf8("Content-Type: ").writeUtf8(body.contentType().toString()).write(CRLF);
                }
                long length = body.contentLength();
                // An unknown length is refused in both modes, because the total has to be known
                // before writing starts.
                if (length == -1L) {
                    throw new IOException("Part " + i + " has no known length");
                }
                sink.writeUtf8("Content-Length: ").writeUtf8(String.valueOf(length)).write(CRLF);
                sink.write(CRLF);
                // Example: 200 bytes of framing plus parts of 1000 and 500 bytes gives a content
                // length of 1700.
                if (counter != null) {
                    bodiesLength += length;
                } else {
                    body.writeTo(sink);
                }
                sink.write(CRLF);
            }
            // Closing delimiter: two dashes, the boundary, two more dashes, then CRLF.
            sink.write(DASHDASH).writeUtf8(mBoundary).write(DASHDASH).write(CRLF);
            // In write mode the caller ignores this, and it is -1.
            return counter != null ? counter.size() + bodiesLength : -1L;
        }
    }
}
