package bipr.bike.arcade.running.upload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Envoie en arrière-plan le mail de l'entraînement. Le serveur SMTP et le compte d'envoi sont
 * des réglages que le jeu pose (aucune valeur par défaut pour le compte).
 */
public class SendMail extends AsyncTask<Message, Void, Void> {
	public static String smtpHost = null;
	public static int smtpPort = 587;
	public static String smtpUser = null;
	public static String smtpPassword = null;

	// L'activité du jeu ; l'envoi se fait hors de l'interface, elle n'est pas gardée
	public SendMail(Activity activite) {
	}

	// Session SMTP authentifiée avec le compte d'envoi
	public Session createSessionObject() {
		Properties proprietes = new Properties();
		proprietes.put("mail.smtp.host", smtpHost);
		proprietes.put("mail.smtp.port", Integer.toString(smtpPort));
		proprietes.put("mail.smtp.auth", "true");
		proprietes.put("mail.smtp.starttls.enable", "true");
		return Session.getInstance(proprietes, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(smtpUser, smtpPassword);
			}
		});
	}

	// Mail au destinataire avec le texte et le fichier en pièce jointe sous le nom titre ; null si
	// le mail ne peut être construit
	public Message createMessage(String adresse, String objet, String texte, Session session,
			String chemin, String titre) {
		try {
			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(smtpUser));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(adresse));
			message.setSubject(objet);
			MimeBodyPart corps = new MimeBodyPart();
			corps.setText(texte);
			MimeBodyPart pieceJointe = new MimeBodyPart();
			pieceJointe.attachFile(new File(chemin));
			pieceJointe.setFileName(titre);
			Multipart contenu = new MimeMultipart();
			contenu.addBodyPart(corps);
			contenu.addBodyPart(pieceJointe);
			message.setContent(contenu);
			return message;
		} catch (MessagingException | IOException e) {
			Log.e("Mail", "Mail not built", e);
			return null;
		}
	}

	@Override
	protected Void doInBackground(Message... messages) {
		try {
			Transport.send(messages[0]);
			Log.d("Mail", "Mail sent");
		} catch (MessagingException e) {
			Log.e("Mail", "Mail not sent", e);
		}
		return null;
	}
}
