package bipr.bike.arcade.running.upload.strava;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import bipr.bike.arcade.running.upload.ArcadeRunningUpload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

public class Authentification {
	// Temps laissé à la personne pour autoriser l'appli dans le navigateur (ms)
	public static int delaiAutorisation = 120000;

	// Ouvre la page d'autorisation de Strava dans le navigateur et renvoie le code que la
	// redirection apporte à l'écoute locale
	public static String getOAuth2Credentials() throws IOException {
		try (ServerSocket ecoute = new ServerSocket(OAuth2Credentials.port, 1, InetAddress.getLoopbackAddress())) {
			ecoute.setSoTimeout(delaiAutorisation);
			Uri page = Uri.parse(OAuth2Credentials.authorizeUrl).buildUpon()
					.appendQueryParameter("client_id", OAuth2Credentials.clientId)
					.appendQueryParameter("response_type", "code")
					.appendQueryParameter("redirect_uri", "http://localhost:" + ecoute.getLocalPort() + "/")
					.appendQueryParameter("approval_prompt", "auto")
					.appendQueryParameter("scope", "activity:write").build();
			Intent navigateur = new Intent(Intent.ACTION_VIEW, page);
			navigateur.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ArcadeRunningUpload.context.startActivity(navigateur);

			try (Socket retour = ecoute.accept()) {
				BufferedReader lecteur = new BufferedReader(new InputStreamReader(retour.getInputStream(), "UTF-8"));
				// "GET /?state=&code=...&scope=... HTTP/1.1", puis les en-têtes jusqu'à la ligne vide
				String requete = lecteur.readLine();
				for (String ligne = requete; ligne != null && !ligne.isEmpty(); ligne = lecteur.readLine()) {
				}
				String code = requete == null ? null
						: Uri.parse("http://localhost" + requete.split(" ")[1]).getQueryParameter("code");
				OutputStream sortie = retour.getOutputStream();
				sortie.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nConnection: close\r\n\r\n"
						+ (code != null ? "Strava connected, you can go back to the game." : "Strava not connected."))
						.getBytes("UTF-8"));
				sortie.flush();
				return code;
			}
		}
	}

	// Échange le code d'autorisation contre un jeton bearer ; null si Strava refuse
	public static String getBearerToken(OAuth2Credentials credentials) {
		try {
			HttpURLConnection connexion = (HttpURLConnection) new URL(OAuth2Credentials.tokenUrl).openConnection();
			connexion.setRequestMethod("POST");
			connexion.setDoOutput(true);
			connexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream sortie = connexion.getOutputStream();
			sortie.write(("client_id=" + URLEncoder.encode(OAuth2Credentials.clientId, "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(OAuth2Credentials.clientSecret, "UTF-8")
					+ "&code=" + URLEncoder.encode(String.valueOf(credentials.clientToken), "UTF-8")
					+ "&grant_type=authorization_code").getBytes("UTF-8"));
			sortie.close();
			return new JSONObject(lire(connexion.getInputStream())).getString("access_token");
		} catch (IOException | JSONException e) {
			Log.e("Strava", "Bearer token refused", e);
			return null;
		}
	}

	// Lit toute une réponse HTTP
	static String lire(InputStream entree) throws IOException {
		ByteArrayOutputStream contenu = new ByteArrayOutputStream();
		byte[] tampon = new byte[4096];
		for (int n; (n = entree.read(tampon)) > 0; ) {
			contenu.write(tampon, 0, n);
		}
		entree.close();
		return contenu.toString("UTF-8");
	}
}
