package bipr.bike.arcade.running.upload.strava;

/**
 * Réglages de l'appli Strava, posés par le jeu (client id et secret sans valeur par défaut),
 * et le code d'autorisation de la personne.
 */
public class OAuth2Credentials {
	public static String clientId = null;
	public static String clientSecret = null;
	public static String authorizeUrl = "https://www.strava.com/oauth/authorize";
	public static String tokenUrl = "https://www.strava.com/oauth/token";
	public static String uploadUrl = "https://www.strava.com/api/v3/uploads";
	// Port d'écoute du retour d'autorisation ; 0 prend un port libre
	public static int port = 0;

	String clientToken;

	public static void errorIfNotSpecified() {
		if (clientId == null || clientSecret == null) {
			throw new IllegalStateException("Strava client id or secret not set.");
		}
	}

	public void setClientToken(String token) {
		clientToken = token;
	}
}
