// Stand-in for the vendor's authorization server, which is a licence server and cannot be had here.
// It always refuses: no answer it gives holds the word the launcher looks for, and it hands out no key
// and no exam. It prints the query string of each request, so a user sees what the launcher sent.
// Start: java stubs/AuthServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class AuthServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestURI().getRawQuery());
			byte[] answer = "Refused: no licence can be granted here.".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("Authorization stand-in refusing every request on port " + args[0]);
	}
}
