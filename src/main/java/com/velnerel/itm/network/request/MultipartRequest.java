/*
 * Builds a multipart/form-data body in memory: first the text parameters, then the file parts,
 * each opened by the same boundary and the whole closed by a final boundary. A subclass supplies
 * the content by overriding getParams() and getFileParts(). The reply goes to the listener
 * unparsed, with only its cache headers read by Volley.
 */
package com.velnerel.itm.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends getParams() and the file parts of getFileParts() as multipart/form-data and hands the raw
 * reply to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * Set once per request from the current time. The same value has to appear in the Content-Type
     * header and before every part, so it never changes after construction.
     */
    private final String boundary = "itm-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by form field name. */
    protected Map<String, FilePart> getFileParts() throws AuthFailureError {
        // Returning null means there are no files, and getBody() then writes only the text fields.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each text part is the boundary line, a header naming the field, a blank
                    // line, then the value and CRLF. For example, the pair a=1 becomes the
                    // boundary line, name="a", an empty line and 1.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
                }
            }
            Map<String, FilePart> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, FilePart> file : files.entrySet()) {
                    FilePart part = file.getValue();
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.contentType() + "\r\n\r\n");
                    // The file bytes go in unchanged with no text encoding, so binary files arrive
                    // intact. The CRLF written after them ends the part.
                    body.write(part.content);
                    write(body, "\r\n");
                }
            }
            // The closing boundary has two trailing dashes, which mark the end of the last part.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // write() declares IOException even though the in-memory stream does not fail, so the
            // exception is wrapped here as an unchecked one.
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file of the form: its name and bytes. */
    public static class FilePart {
        private final String fileName;
        private final byte[] content;

        public FilePart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        private String contentType() {
            // Guesses the type from the name's extension; for example, photo.jpg gives image/jpeg.
            // An unknown or null name falls back to application/octet-stream.
            String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
            return type == null ? "application/octet-stream" : type;
        }
    }
}
