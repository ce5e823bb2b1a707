package alromex.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one file together with some form parameters to an HTTP server as a multipart/form-data
 * POST, like an HTML form with a file field would.
 */
public class FileUpload {

    private static final String CRLF = "\r\n";

    protected String url;
    protected HashMap<String, String> params;
    protected String fieldName;
    protected String fileName;
    protected String contentType;
    protected byte[] data;

    /**
     * @param url the address the form is posted to
     * @param params plain form fields, sent before the file
     * @param fieldName the form field name of the file
     * @param fileName the file name given to the server
     * @param contentType the content type of the file part
     * @param data the file content
     */
    public FileUpload(String url, HashMap<String, String> params, String fieldName,
            String fileName, String contentType, byte[] data) {
        this.url = url;
        this.params = params;
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    /**
     * Posts the form and returns the body of the server response. An HTTP error status or a
     * failed connection is thrown as an IOException.
     */
    public byte[] send() throws IOException {
        // The boundary must not occur inside any part. It is built from the time and random bits
        // so that a clash is unlikely.
        String boundary = "----AlroMexUpload" + Long.toHexString(System.currentTimeMillis())
                + Long.toHexString(Double.doubleToLongBits(Math.random()));
        byte[] body = createBody(boundary);

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Content-Length is fixed to the body size, so writing more or fewer bytes than
            // body.length fails with an IOException.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }
            // getInputStream throws for status codes of 400 and above.
            InputStream in = con.getInputStream();
            try {
                ByteArrayOutputStream res = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                // The loop reads until read returns -1; a read of zero bytes simply continues.
                while ((len = in.read(buf)) >= 0) {
                    res.write(buf, 0, len);
                }
                return res.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on any exception, so the connection is released in every case.
            con.disconnect();
        }
    }

    /**
     * The parameters as plain parts, then the file part, each opened by the boundary line and
     * the whole closed by the boundary followed by "--".
     */
    private byte[] createBody(String boundary) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // With null params only the file part is sent. The fields come in HashMap order, not in
        // the order they were put.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                write(bos, "--" + boundary + CRLF);
                write(bos, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF);
                write(bos, CRLF);
                write(bos, e.getValue() + CRLF);
            }
        }
        write(bos, "--" + boundary + CRLF);
        write(bos, "Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"" + CRLF);
        write(bos, "Content-Type: " + contentType + CRLF);
        write(bos, CRLF);
        // The file bytes are written unchanged; a null data array throws a NullPointerException
        // here.
        bos.write(data);
        // This CRLF belongs to the following boundary line and is not part of the file content.
        write(bos, CRLF);
        write(bos, "--" + boundary + "--" + CRLF);
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        // All header lines and field values are encoded as UTF-8.
        bos.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
