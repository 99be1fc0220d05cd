/*
 * Request wrapper that drains the original body into a byte array on first read and serves each
 * later getInputStream or getReader call a fresh stream over the same bytes, so the body can be
 * read any number of times.
 */
package wang.ramboll.extend.signature.wrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * @className: RepeatableReadRequestWrapper
 * @description: 缓存请求体，可重复读取
 */
public class RepeatableReadRequestWrapper extends HttpServletRequestWrapper {

    /**
     * Null until the first read; afterwards holds the whole body, possibly empty.
     */
    private byte[] body;

    public RepeatableReadRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Lazy copy: a request whose body is never read is never buffered.
        if (body == null) {
            body = StreamUtils.copyToByteArray(super.getInputStream());
        }
        // A new stream per call starts at position zero, independent of earlier readers.
        ByteArrayInputStream input = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return input.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Only blocking reads are supported; non-blocking reading through a listener is
                // rejected.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return input.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // The reader uses the request's declared encoding, or UTF-8 when none is set.
        return new BufferedReader(new InputStreamReader(getInputStream(), Objects.requireNonNullElse(getCharacterEncoding(), "UTF-8")));
    }
}
