/*
 * Turns an object into bytes with Java serialization into an in-memory buffer. The stream is
 * closed before the buffer is read so all written data is flushed, and an IOException makes it
 * return null.
 */
package fr.drarinex.everstreammovies.preferences;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import fr.drarinex.everstreammovies.AppConfig;

public class SerializationUtils {

	public static byte[] serialize(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutput out;
		try {
			out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();	
			return bytes.toByteArray();
		} catch (IOException e) {
			if (!AppConfig.verboseErrors) Log.e("serializeObject", "error", e);
		}
		return null;
	}
}
