/*
 * BufferedReader that adds the wall-clock milliseconds spent in each readLine call to a running
 * total, which getTotalReadTime returns; other read methods are not timed.
 */
package beltaza;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

class TimedLineReader extends BufferedReader {
	private long totalReadTime;
	
	public TimedLineReader(Reader in) {
		super(in);
	}

	public String readLine() throws IOException {
		long t1 = System.currentTimeMillis();
		
		String line = super.readLine();
		
		long t2 = System.currentTimeMillis();
		
		totalReadTime += (t2 - t1);
		
		return line;
	}
	
	public long getTotalReadTime() {
		return totalReadTime;
	}
}
