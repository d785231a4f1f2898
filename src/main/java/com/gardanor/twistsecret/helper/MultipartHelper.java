/*
 * Adds named string and file parts to multipart request bodies, either for Retrofit's
 * MultipartTypedOutput or for the OkHttp-based ProgressMultipartBuilder. Every method skips a null
 * body, so optional fields can be passed without a check and are left out of the request.
 */
package com.gardanor.twistsecret.helper;

import com.gardanor.twistsecret.util.ProgressMultipartBuilder;
import com.gardanor.twistsecret.util.ProgressRequestBody;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class MultipartHelper {

    public static void addPart(MultipartTypedOutput multipartTypedOutput, String name, String body) {
        if (body != null) {
            multipartTypedOutput.addPart(name, new TypedString(body));
        }
    }

    public static void addPart(MultipartTypedOutput multipartTypedOutput, String name, File body, String mimeType) {
        if (body != null) {
            multipartTypedOutput.addPart(name, new TypedFile(mimeType, body));
        }
    }

    public static void addOkHttpPart(ProgressMultipartBuilder multipartTypedOutput, String name, String body) {
        if (body != null) {
            // The form-data header is built by hand with the name inserted verbatim, and the null
            // media type leaves the part without a Content-Type header.
            multipartTypedOutput.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + name + "\""), RequestBody.create(null, body));
        }
    }

    public static void addOkHttpPart(ProgressMultipartBuilder multipartTypedOutput, String name, File body, String mimeType) {
        if (body != null) {
            multipartTypedOutput.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + body.getName() + "\"", "Content-Transfer-Encoding", "binary"),
                    new ProgressRequestBody(body, mimeType));
        }
    }

}
