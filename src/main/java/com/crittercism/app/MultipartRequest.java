/*
 * Builds a multipart/form-data HTTP request whose body is made from parts, each with a name, file
 * name, content type and text content. The Builder collects JSON parts in order and creates the
 * request. The request picks a random UUID boundary and puts it in the Content-Type header, and
 * toBody writes each part between boundary lines.
 */
package com.crittercism.app;

import java.net.URL;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MultipartRequest extends HttpRequest {
    private final List<Part>  parts;
    private final String      boundary;

    public static class Part {
        String name;

        String fileName;

        String contentType;

        String content;

        private Part(String name, String fileName, String contentType, String content) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    public static final class JsonPart extends Part {
        public JsonPart(String fileName, String content) {
            // The field name doubles as the form name, and ".json" is appended for the file name,
            // so "crashes" gives name "crashes" and filename "crashes.json".
            super(fileName, fileName + ".json", "application/json", content);
        }
    }

    private MultipartRequest(String httpMethod, URL url, List<Part> parts, Map<String, String> headers) {
        // No body is passed up because toBody builds it from the parts.
        super(httpMethod, url, null, headers);
        this.parts = parts;
        this.boundary = UUID.randomUUID().toString();
        this.headers.put("Content-Type", "multipart/form-data; boundary=" + this.boundary);
    }

    @Override
    public final byte[] toBody() {
        final StringBuilder body = new StringBuilder();

        String separator = "--" + this.boundary;

        // With boundary B and one part, the result is "--B", CRLF, that part's headers, a blank
        // line, its content, CRLF, then "--B--" and CRLF. With no parts it is just "--B--" and
        // CRLF.
        body.append(separator);
        for (int i = 0; i < this.parts.size(); i++) {
            body.append("\r\n");
            Part part = this.parts.get(i);
            new Formatter(body).format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"" + "\r\nContent-Type: %s\r\n\r\n%s" + "\r\n",
                                       part.name, part.fileName, part.contentType, part.content);
            body.append(separator);
        }

        body.append("--").append("\r\n");
        // getBytes() encodes with the platform default charset.
        return body.toString().getBytes();
    }

    public static final class Builder {
        private String    method = "POST";

        private List<Part> parts = new ArrayList<Part>();

        public URL        url;

        public Map<String, String> headers;

        public final Builder addJsonPart(String fileName, String content) {
            this.parts.add(new JsonPart(fileName, content));
            return this;
        }

        public final MultipartRequest build() {
            return new MultipartRequest(this.method, this.url, this.parts, this.headers);
        }
    }
}
