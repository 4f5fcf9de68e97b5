package fr.drarinex.everstreammovies.preferences;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import fr.drarinex.everstreammovies.AppConfig;

public class SerializationUtils {

	public static byte[] serialize(Object obj) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutput o;
		try {
			o = new ObjectOutputStream(b);
			o.writeObject(obj);
			o.close();	
			return b.toByteArray();
		} catch (IOException e) {
			if (!AppConfig.verboseErrors) Log.e("serializeObject", "error", e);
		}
		return null;
	}
}
