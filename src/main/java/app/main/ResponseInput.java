package app.main;

import java.io.IOException;
import java.io.InputStream;

/**
 * 响应体的字节流
 */
public interface ResponseInput {

    InputStream in() throws IOException;
}
