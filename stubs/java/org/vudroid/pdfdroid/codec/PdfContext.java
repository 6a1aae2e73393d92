package org.vudroid.pdfdroid.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for VuDroid's PDF codec (org.vudroid.pdfdroid.codec.PdfContext), which decodes pages
 * with a native library. The stand-in decodes no images: it checks that the data is a PDF (it
 * starts with "%PDF-") and counts its page objects ("/Type /Page", not "/Pages").
 */
public class PdfContext {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    /** Reads the whole stream; throws IOException when it is not a PDF. */
    public int countPages(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        String data = new String(out.toByteArray(), "ISO-8859-1");
        if (!data.startsWith("%PDF-")) {
            throw new IOException("not a PDF file");
        }
        int pages = 0;
        Matcher matcher = PAGE_OBJECT.matcher(data);
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }
}
