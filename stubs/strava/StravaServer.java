/*
 * Stand-in for Strava's OAuth and upload API (www.strava.com/oauth/authorize, /oauth/token,
 * /api/v3/uploads): a small HTTP server on the loopback address, on a free port.
 */
package strava;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StravaServer {
	/** One upload received: its form fields, its file and the id answered. */
	public static class Upload {
		public final Map<String, String> champs = new HashMap<>();
		public byte[] fichier;
		public String nomFichier;
		public long id;
	}

	private final HttpServer serveur;
	private final String clientId, clientSecret;
	private final Set<String> codes = ConcurrentHashMap.newKeySet();
	private final Set<String> jetons = ConcurrentHashMap.newKeySet();
	public final List<Upload> uploads = new CopyOnWriteArrayList<>();

	public StravaServer(String clientId, String clientSecret) throws IOException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serveur.createContext("/oauth/authorize", this::autorise);
		serveur.createContext("/oauth/token", this::jeton);
		serveur.createContext("/api/v3/uploads", this::upload);
		serveur.start();
	}

	/** Base URL, e.g. http://127.0.0.1:port */
	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + serveur.getAddress().getPort();
	}

	public void stop() {
		serveur.stop(0);
	}

	// The athlete accepts at once: back to redirect_uri with a fresh code.
	private void autorise(HttpExchange echange) throws IOException {
		Map<String, String> requete = formulaire(echange.getRequestURI().getRawQuery());
		String retour = requete.get("redirect_uri");
		if (!clientId.equals(requete.get("client_id")) || retour == null) {
			repond(echange, 400, "{\"message\":\"Bad Request\"}");
			return;
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.add(code);
		// The state parameter is always sent back empty, whereas Strava returns the state given to
		// the authorize request.
		echange.getResponseHeaders().add("Location", retour + (retour.contains("?") ? "&" : "?")
				+ "state=&code=" + code + "&scope=" + requete.getOrDefault("scope", "read"));
		echange.sendResponseHeaders(302, -1);
		echange.close();
	}

	private void jeton(HttpExchange echange) throws IOException {
		Map<String, String> requete = formulaire(new String(lit(echange.getRequestBody()), StandardCharsets.UTF_8));
		if (!clientId.equals(requete.get("client_id")) || !clientSecret.equals(requete.get("client_secret"))
				|| !codes.contains(requete.get("code"))) {
			repond(echange, 400, "{\"message\":\"Bad Request\",\"errors\":[{\"resource\":\"Application\",\"code\":\"invalid\"}]}");
			return;
		}
		String jeton = UUID.randomUUID().toString().replace("-", "");
		jetons.add(jeton);
		// Strava's token exchange also answers with refresh_token, expires_at, expires_in and the
		// athlete; this stub returns only token_type and access_token.
		repond(echange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + jeton + "\"}");
	}

	private void upload(HttpExchange echange) throws IOException {
		String autorisation = echange.getRequestHeaders().getFirst("Authorization");
		String type = echange.getRequestHeaders().getFirst("Content-Type");
		if (autorisation == null || !jetons.contains(autorisation.replaceFirst("^Bearer ", ""))) {
			repond(echange, 401, "{\"message\":\"Authorization Error\"}");
			return;
		}
		if (type == null || !type.contains("boundary=")) {
			repond(echange, 400, "{\"message\":\"Bad Request\"}");
			return;
		}
		// The body is read byte for byte as ISO-8859-1 to split it on the boundary.
		String corps = new String(lit(echange.getRequestBody()), StandardCharsets.ISO_8859_1);
		Upload recu = new Upload();
		for (String partie : corps.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
			int fin = partie.indexOf("\r\n\r\n");
			if (fin < 0 || !partie.endsWith("\r\n")) {
				continue;
			}
			String entetes = partie.substring(0, fin);
			String valeur = partie.substring(fin + 4, partie.length() - 2);
			String nom = attribut(entetes, "name");
			if (attribut(entetes, "filename") != null) {
				recu.nomFichier = attribut(entetes, "filename");
				recu.fichier = valeur.getBytes(StandardCharsets.ISO_8859_1);
			} else if (nom != null) {
				recu.champs.put(nom, new String(valeur.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		// Only the data_type fit is accepted here, while Strava also takes fit.gz, gpx, gpx.gz,
		// tcx and tcx.gz.
		if (recu.fichier == null || !"fit".equals(recu.champs.get("data_type"))) {
			repond(echange, 400, "{\"message\":\"Bad Request\"}");
			return;
		}
		recu.id = 1000 + uploads.size();
		uploads.add(recu);
		repond(echange, 201, "{\"id\":" + recu.id + ",\"id_str\":\"" + recu.id
				+ "\",\"status\":\"Your activity is still being processed.\",\"error\":null}");
	}

	private static String attribut(String entetes, String nom) {
		int debut = entetes.indexOf(" " + nom + "=\"");
		return debut < 0 ? null : entetes.substring(debut + nom.length() + 3, entetes.indexOf('"', debut + nom.length() + 3));
	}

	private static Map<String, String> formulaire(String texte) throws IOException {
		Map<String, String> valeurs = new HashMap<>();
		for (String paire : texte == null ? new String[0] : texte.split("&")) {
			int egal = paire.indexOf('=');
			if (egal > 0) {
				valeurs.put(URLDecoder.decode(paire.substring(0, egal), "UTF-8"), URLDecoder.decode(paire.substring(egal + 1), "UTF-8"));
			}
		}
		return valeurs;
	}

	private static byte[] lit(InputStream entree) throws IOException {
		ByteArrayOutputStream contenu = new ByteArrayOutputStream();
		entree.transferTo(contenu);
		return contenu.toByteArray();
	}

	private static void repond(HttpExchange echange, int statut, String json) throws IOException {
		byte[] octets = json.getBytes(StandardCharsets.UTF_8);
		echange.getResponseHeaders().add("Content-Type", "application/json");
		echange.sendResponseHeaders(statut, octets.length);
		try (OutputStream sortie = echange.getResponseBody()) {
			sortie.write(octets);
		}
	}
}
