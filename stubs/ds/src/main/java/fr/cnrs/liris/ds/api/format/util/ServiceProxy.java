// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.api.format.util;

import fr.cnrs.liris.ds.model.data.Schema;
import fr.cnrs.liris.ds.model.data.Tuple;
import fr.cnrs.liris.ds.model.exception.ArgumentException;
import fr.cnrs.liris.ds.model.exception.DataServiceException;
import fr.cnrs.liris.ds.model.exception.MethodNotFoundException;
import fr.cnrs.liris.ds.model.service.Method;
import fr.cnrs.liris.ds.model.service.ServiceDescription;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of a REST data service.
 * <p>
 * Wire format: GET &lt;url&gt; answers {"methods":[{"name":..,"input":[field names],"output":[field
 * names]}]}. POST &lt;url&gt;/&lt;method&gt; with a JSON array of the input fields answers a JSON array
 * of result tuples, each a JSON array of fields. 404 means no such method, 400 a wrong argument
 * list; the error body is a plain-text message.
 */
public class ServiceProxy {

	private final String url;
	private final ServiceDescription description;

	/**
	 * Fetches the service description from url.
	 */
	public ServiceProxy(String url) throws IOException, DataServiceException {
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
		int code = conn.getResponseCode();
		if (code != 200)
			throw new DataServiceException("GET " + this.url + ": HTTP " + code + " " + read(conn.getErrorStream()));
		JSONArray methods = new JSONObject(read(conn.getInputStream())).getJSONArray("methods");
		Map<String, Method> byName = new HashMap<String, Method>();
		for (int i = 0; i < methods.length(); i++) {
			JSONObject m = methods.getJSONObject(i);
			JSONArray out = m.getJSONArray("output");
			String[] names = new String[out.length()];
			for (int j = 0; j < names.length; j++)
				names[j] = out.getString(j);
			byName.put(m.getString("name"), new Method(m.getString("name"), new Schema(names)));
		}
		this.description = new ServiceDescription(byName);
	}

	public String getUrl() {
		return url;
	}

	public ServiceDescription getDescription() {
		return description;
	}

	/**
	 * Calls the method on the server. A failed connection or any other HTTP error is thrown as an
	 * UncheckedIOException.
	 */
	public Tuple[] executeMethod(String name, Tuple input) throws MethodNotFoundException, ArgumentException {
		JSONArray args = new JSONArray();
		for (int i = 0; i < input.getSize(); i++)
			args.put(input.getField(i) == null ? JSONObject.NULL : input.getField(i));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "/" + name).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(args.toString().getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			if (code == 404)
				throw new MethodNotFoundException(read(conn.getErrorStream()));
			if (code == 400)
				throw new ArgumentException(read(conn.getErrorStream()));
			if (code != 200)
				throw new IOException("POST " + url + "/" + name + ": HTTP " + code + " " + read(conn.getErrorStream()));
			JSONArray rows = new JSONArray(read(conn.getInputStream()));
			Tuple[] result = new Tuple[rows.length()];
			for (int i = 0; i < result.length; i++) {
				JSONArray row = rows.getJSONArray(i);
				Object[] fields = new Object[row.length()];
				for (int j = 0; j < fields.length; j++)
					fields[j] = row.isNull(j) ? null : row.get(j);
				result[i] = new Tuple(fields);
			}
			return result;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
