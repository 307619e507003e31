// Stand-in for the beA server's CRAM endpoint (not the real service): the toolkit proves possession of the software
// token key. POST <cramIdpUrl>/challenge {"certificate": base64 DER} -> {"challenge": base64 nonce};
// POST <cramIdpUrl>/response {"challenge", "signature": base64 SHA256withRSA over the nonce} -> {"cramSessionId"}.
// Errors: status 403 with {"error": text}. The cram session id is used once, by loginUser.
package standin.bea;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.cxf.Bus;
import org.apache.cxf.transport.http_jetty.JettyHTTPHandler;
import org.eclipse.jetty.server.Request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

final class CramHandler extends JettyHTTPHandler {
	static final String PATH = "/cram/idp";
	private final BeaState state;

	CramHandler(Bus bus, BeaState state) {
		super(bus);
		this.state = state;
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getRequestURI();
		if (!"POST".equals(request.getMethod()) || !path.startsWith(PATH + "/")) {
			return;
		}
		baseRequest.setHandled(true);
		Map<String, String> answer;
		int status = 200;
		try {
			JsonObject body = new Gson().fromJson(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
			if (path.equals(PATH + "/challenge")) {
				byte[] der = Base64.getDecoder().decode(body.get("certificate").getAsString());
				X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(der));
				answer = Map.of("challenge", state.challenge(certificate));
			} else if (path.equals(PATH + "/response")) {
				answer = Map.of("cramSessionId", state.answer(body.get("challenge").getAsString(),
						Base64.getDecoder().decode(body.get("signature").getAsString())));
			} else {
				status = 404;
				answer = Map.of("error", "no CRAM step " + path);
			}
		} catch (Exception e) {
			status = 403;
			answer = Map.of("error", String.valueOf(e.getMessage()));
		}
		response.setStatus(status);
		response.setContentType("application/json;charset=utf-8");
		response.getOutputStream().write(new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
	}
}
