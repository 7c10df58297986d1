package CalvoRa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP test files. One file holds one response: the status code on the first line, then one
 * "Name: value" line per header value, an empty line, and the body bytes as they came.
 * generate makes the recorder that HttpRequest hands each response it gets (the file is
 * rewritten each time); read answers from such a file.
 */
public final class TestFileGenerator {
	private final String file;

	private TestFileGenerator(String file) {
		this.file = file;
	}

	/** file is the GenerateHTTPTestFile path; the params are not used by this file format. */
	public static TestFileGenerator generate(String file, String params) {
		return new TestFileGenerator(file);
	}

	public void write(HttpRequest.HttpResponse response) throws IOException {
		StringBuilder sb = new StringBuilder().append(response.status).append('\n');
		for (Map.Entry<String, List<String>> e : response.headers.entrySet()) {
			for (String v : e.getValue()) {
				sb.append(e.getKey()).append(": ").append(v).append('\n');
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
		out.write(response.body);
		Files.write(Paths.get(file), out.toByteArray());
	}

	public static HttpRequest.HttpResponse read(String file) throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(file));
		int end = 0;
		while (end < data.length && !(data[end] == '\n' && (end == 0 || data[end - 1] == '\n'))) {
			end++;
		}
		if (end >= data.length) {
			throw new IOException("Not an HTTP test file: " + file);
		}
		String[] lines = new String(data, 0, end, StandardCharsets.UTF_8).split("\n");
		Map<String, List<String>> headers = new LinkedHashMap<>();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(": ");
			headers.computeIfAbsent(lines[i].substring(0, colon), k -> new ArrayList<>()).add(lines[i].substring(colon + 2));
		}
		byte[] body = new byte[data.length - end - 1];
		System.arraycopy(data, end + 1, body, 0, body.length);
		return new HttpRequest.HttpResponse(Integer.parseInt(lines[0].trim()), headers, body);
	}
}
