package de.daldazo.servicenative.utils;

import java.io.OutputStream;

/**
 * Implementers write their content to a stream supplied by the caller. Any exception may
 * propagate.
 */
public interface StreamWritable {

    /**
     * Write the object to the stream.
     * @param stream stream to write to
     * @throws Exception
     */
	public void writeToStream(OutputStream stream) throws Exception;

}
