package com.ralletix.core;

import java.nio.charset.StandardCharsets;

import com.jcraft.jsch.Identity;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

/**
 * The SSH identities and host key checks of the program: SSH private keys read from their text,
 * the known hosts file that host keys are checked against, and the dialogs that ask the user
 * whether to accept a host key that is not known yet.
 */
public final class IdentityFactory {

	/**
	 * Set by one thread and read by session threads. Volatile makes the latest setting visible
	 * without locking.
	 */
	private static volatile String knownHostsPath;

	private static volatile DialogProvider dialogFactory;

	private IdentityFactory() {
	}

	/**
	 * Sets the known hosts file that SSH host keys are checked against, and that keys the user
	 * accepts are added to. The file need not exist yet.
	 *
	 * @param path the file
	 */
	public static void setKnownHostsPath(String path) {
		knownHostsPath = path;
	}

	/**
	 * Sets the provider of the dialogs that ask the user about unknown or changed host keys.
	 * Without one, such host keys are refused.
	 *
	 * @param factory the dialog provider
	 */
	public static void setDialogFactory(DialogProvider factory) {
		dialogFactory = factory;
	}

	/**
	 * Reads an SSH private key.
	 *
	 * @param keyContents the key in OpenSSH, PEM or PuTTY form
	 * @return the identity; if it is encrypted, {@link Identity#setPassphrase(byte[])} decrypts it
	 * @throws JSchException if the text is not a private key
	 */
	public static Identity createIdentity(String keyContents) throws JSchException {
		// The public key is taken from the private key text alone. An encrypted key stays
		// encrypted until setPassphrase.
		KeyPair pair = KeyPair.load(new JSch(), keyContents.getBytes(StandardCharsets.UTF_8), null);
		return new KeyPairIdentity(pair);
	}

	/**
	 * @return a new JSch with the known hosts file set, if one is
	 * @throws JSchException if the known hosts file cannot be read
	 */
	static JSch createJSch() throws JSchException {
		JSch jsch = new JSch();
		String path = knownHostsPath;
		// Without a path JSch knows no hosts, so under "ask" every host key goes to the dialog.
		if (Strings.isNotEmpty(path)) {
			jsch.setKnownHosts(path);
		}
		return jsch;
	}

	/**
	 * Sets up a session's host key check: keys in the known hosts file are accepted, others only
	 * if the user accepts them in a dialog.
	 *
	 * @param session the session, not connected yet
	 */
	static void configureHostKeyCheck(Session session) {
		// "ask" makes JSch call promptYesNo for a host key not in the known hosts file instead of
		// refusing it outright.
		session.setConfig("StrictHostKeyChecking", "ask"); //$NON-NLS-1$ //$NON-NLS-2$
		session.setUserInfo(new PromptingUserInfo(session.getHost()));
	}

	/**
	 * Answers JSch's host key questions through the dialog provider.
	 */
	private static final class PromptingUserInfo implements UserInfo {

		private final String host;

		PromptingUserInfo(String host) {
			this.host = host;
		}

		@Override
		public boolean promptYesNo(String message) {
			DialogProvider factory = dialogFactory;
			// Without a dialog provider the answer is no, so the host key is refused and the
			// connection fails.
			return factory != null && factory.createDialog("SSH host key of " + host).promptYesNo(message); //$NON-NLS-1$
		}

		@Override
		public void showMessage(String message) {
			DialogProvider factory = dialogFactory;
			if (factory != null) {
				factory.createDialog("SSH host " + host).showMessage(message); //$NON-NLS-1$
			}
		}

		@Override
		public String getPassphrase() {
			// No password or passphrase is ever offered through this object. The prompt methods
			// answer false, so JSch gets no credentials here. Keys are decrypted through
			// KeyPairIdentity.setPassphrase.
			return null;
		}

		@Override
		public String getPassword() {
			return null;
		}

		@Override
		public boolean promptPassword(String message) {
			return false;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return false;
		}
	}

	/**
	 * An identity made from a key pair read from text.
	 */
	private static final class KeyPairIdentity implements Identity {

		private final KeyPair pair;

		KeyPairIdentity(KeyPair pair) {
			this.pair = pair;
		}

		@Override
		public boolean setPassphrase(byte[] passphrase) {
			// A wrong passphrase gives false and leaves the key encrypted, so it can be tried
			// again.
			return pair.decrypt(passphrase);
		}

		@Override
		public byte[] getPublicKeyBlob() {
			return pair.getPublicKeyBlob();
		}

		@Override
		public byte[] getSignature(byte[] data) {
			return pair.getSignature(data);
		}

		@Override
		public byte[] getSignature(byte[] data, String algorithm) {
			return pair.getSignature(data, algorithm);
		}

		@Override
		public String getAlgName() {
			return pair.getKeyTypeString();
		}

		@Override
		public String getName() {
			// The fingerprint serves as the identity's name.
			return pair.getFingerPrint();
		}

		@Override
		public boolean isEncrypted() {
			return pair.isEncrypted();
		}

		@Override
		public void clear() {
			// Disposes the key pair. The identity is not meant to sign after this.
			pair.dispose();
		}
	}
}
