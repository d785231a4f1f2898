package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A multipart/form-data body, split into its parts by name. Text parts are read as UTF-8; file
 * parts (those with a filename) keep their bytes and content type.
 */
class Multipart {

    static class Part {
        final String contentType;
        final byte[] data;
        final boolean isFile;

        Part(String contentType, byte[] data, boolean isFile) {
            this.contentType = contentType;
            this.data = data;
            this.isFile = isFile;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    final Map<String, Part> parts = new LinkedHashMap<>();

    Multipart(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (m == null || !m.find()) {
            return;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, headersEnd + 4, Math.max(0, dataEnd - headersEnd - 4));
            addPart(headers, data.toByteArray());
            start = next;
        }
    }

    private void addPart(String headers, byte[] data) {
        String name = null;
        String type = null;
        boolean isFile = false;
        for (String header : headers.split("\r\n")) {
            String lower = header.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                Matcher m = NAME.matcher(header);
                if (m.find()) {
                    name = m.group(1);
                }
                isFile = lower.contains("filename=");
            } else if (lower.startsWith("content-type:")) {
                type = header.substring("content-type:".length()).trim();
            }
        }
        if (name != null) {
            parts.put(name, new Part(type, data, isFile));
        }
    }

    String text(String name) {
        Part part = parts.get(name);
        return part == null ? null : part.text();
    }

    Part file(String name) {
        Part part = parts.get(name);
        return part != null && part.data.length > 0 ? part : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
