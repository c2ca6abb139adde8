package com.dorlavan.adsdk.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream whose skip() keeps skipping until the requested count is reached.
 */
public class ResourceInputStream extends FilterInputStream
{
	public ResourceInputStream(InputStream iss) {
		super(iss);
	}

	/**
	 * When the inner skip() returns 0, one byte is read instead and counted. Hitting end of stream
	 * ends the loop.
	 */
	@Override
	public long skip(long required) throws IOException {
		long skipped = 0;
		long last = 0;
		while (skipped < required) {
			last = in.skip(required - skipped);
			skipped += last;
			if (last == 0) {
				if (in.read() < 0) {
					break;
				}
				skipped += 1;
			}
		}
		return skipped;
	}
}
