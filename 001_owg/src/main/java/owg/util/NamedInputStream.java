package owg.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that carries a name (usually the path it was opened from) and delegates to a wrapped stream.
 */
public abstract class NamedInputStream extends InputStream {
	/**
	 * This may be null until a subclass sets it, and every delegating method throws
	 * NullPointerException while it is.
	 */
	protected InputStream input;
	public String name;

	/**
	 * @param input The stream to read from. May be null; subclasses check it after this constructor.
	 * @param name The name of the stream.
	 */
	protected NamedInputStream(InputStream input, String name) {
		this.input = input;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * mark and reset are not delegated, so markSupported keeps InputStream's answer of false.
	 */
	@Override
	public int read() throws IOException {
		return input.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return input.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return input.skip(n);
	}

	@Override
	public int available() throws IOException {
		return input.available();
	}

	@Override
	public void close() throws IOException {
		input.close();
	}
}
