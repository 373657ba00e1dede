package com.ralletix.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The test hosts of the connection tests, all on loopback and started by the tests themselves:
 * Debian's OpenSSH server (SSH and SFTP, on two ports so one can be the other's jump host), GNU
 * inetutils telnetd under inetutils-inetd with a login script, and the pyftpdlib FTP server. Host,
 * user and password come from the system properties ralletix.test.host, .user and .password, with
 * these servers' values as defaults.
 */
final class ConnectionTestHosts {

	/**
	 * Passphrase of pp_key, the RSA key used when properties(true) asks for it.
	 */
	static final String PASSPHRASE = "pass phrase"; //$NON-NLS-1$

	final Path dir;

	final int sshPort;

	final int jumpPort;

	final int telnetPort;

	/** A Telnet host that asks only for the password. */
	final int passwordOnlyPort;

	final int ftpPort;

	private final List<Process> servers = new ArrayList<>();

	ConnectionTestHosts() throws IOException, InterruptedException {
		dir = Files.createTempDirectory("ralletix-hosts"); //$NON-NLS-1$
		// The port order is SSH, jump, Telnet, FTP, then password-only Telnet. All five are
		// awaited below.
		int[] ports = freePorts(5);
		sshPort = ports[0];
		jumpPort = ports[1];
		telnetPort = ports[2];
		ftpPort = ports[3];
		passwordOnlyPort = ports[4];
		Files.createDirectories(dir.resolve("files")); //$NON-NLS-1$
		startSshd();
		// The script prompts like a login and strips the trailing CR that Telnet sends with each
		// line. On a match it starts bash in "files"; otherwise it prints "Login incorrect" and
		// exits after one second.
		Files.writeString(dir.resolve("login.sh"), String.join("\n", "#!/bin/bash", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"printf 'login: '; read -r u; u=${u%$'\\r'}", //$NON-NLS-1$
			"printf 'Password: '; read -r p; p=${p%$'\\r'}", //$NON-NLS-1$
			"if [ \"$u\" = " + user() + " ] && [ \"$p\" = " + password() + " ]; then", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"  echo; cd " + dir.resolve("files") + "; exec /bin/bash --noprofile --norc -i; fi", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"echo; echo 'Login incorrect'; sleep 1; exit 1", "")); //$NON-NLS-1$ //$NON-NLS-2$
		// password.sh replaces the login prompt with a fixed user name. This depends on the exact
		// text "printf 'login: '; read -r u;" in login.sh.
		Files.writeString(dir.resolve("password.sh"), Files.readString(dir.resolve("login.sh")).replace("printf 'login: '; read -r u;", "u=" + user() + ";")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		local("chmod", "+x", file("login.sh"), file("password.sh")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Files.writeString(dir.resolve("inetd.conf"), "127.0.0.1:" + telnetPort + " stream tcp nowait " //$NON-NLS-1$ //$NON-NLS-2$
				+ System.getProperty("user.name") + " /usr/sbin/telnetd telnetd -h -E " + file("login.sh") + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "127.0.0.1:" + passwordOnlyPort + " stream tcp nowait " //$NON-NLS-1$ //$NON-NLS-2$
				+ System.getProperty("user.name") + " /usr/sbin/telnetd telnetd -h -E " + file("password.sh") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// With -d, inetd stays in the foreground, so destroying the process in stop() ends the
		// server.
		start("inetd", "/usr/sbin/inetutils-inetd", "-d", "-p", file("inetd.pid"), file("inetd.conf")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// -w lets the FTP user write, which put needs.
		start("ftpd", "/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", String.valueOf(ftpPort), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"-u", user(), "-P", password(), "-d", file("files"), "-w"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		for (int port : ports) {
			awaitListening(port);
		}
		// Host keys are checked against the generated known_hosts file.
		IdentityFactory.setKnownHostsPath(file("known_hosts")); //$NON-NLS-1$
	}

	private void startSshd() throws IOException, InterruptedException {
		local("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", file("host_key")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		local("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", file("user_key")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		// Only this key has a passphrase. -m PEM writes it in PEM format instead of the OpenSSH
		// format.
		local("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", PASSPHRASE, "-f", file("pp_key")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		Files.writeString(dir.resolve("authorized_keys"), //$NON-NLS-1$
				Files.readString(dir.resolve("user_key.pub")) + Files.readString(dir.resolve("pp_key.pub"))); //$NON-NLS-1$ //$NON-NLS-2$
		String hostKey = Files.readString(dir.resolve("host_key.pub")).trim(); //$NON-NLS-1$
		// Non-default ports need the "[host]:port" form. Both ports share one host key.
		Files.writeString(dir.resolve("known_hosts"), "[127.0.0.1]:" + sshPort + ' ' + hostKey + "\n[127.0.0.1]:" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ jumpPort + ' ' + hostKey + '\n');
		// Only key logins are allowed. With PAM off, sshd can run as the current user.
		Files.write(dir.resolve("sshd_config"), Arrays.asList("Port " + sshPort, "Port " + jumpPort, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"ListenAddress 127.0.0.1", "HostKey " + file("host_key"), "PidFile " + file("sshd.pid"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"AuthorizedKeysFile " + file("authorized_keys"), "PermitRootLogin prohibit-password", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"PasswordAuthentication no", "KbdInteractiveAuthentication no", "UsePAM no", "StrictModes no", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"PrintMotd no", "PrintLastLog no", "AllowTcpForwarding yes", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Subsystem sftp /usr/lib/openssh/sftp-server", //$NON-NLS-1$
			// The forced command also stands for the SFTP subsystem, which it then starts itself.
			"ForceCommand cd " + file("files") + " && if [ -n \"$SSH_ORIGINAL_COMMAND\" ]; then " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "exec /usr/lib/openssh/sftp-server; else exec /bin/bash --noprofile --norc -i; fi"), //$NON-NLS-1$
			StandardCharsets.UTF_8);
		// When started as root, sshd requires the directory /run/sshd.
		if ("root".equals(System.getProperty("user.name"))) { //$NON-NLS-1$ //$NON-NLS-2$
			Files.createDirectories(Path.of("/run/sshd")); //$NON-NLS-1$
		}
		// -D keeps sshd in the foreground and -e sends its log to stderr, which start() writes to
		// sshd.log.
		start("sshd", "/usr/sbin/sshd", "-D", "-e", "-f", file("sshd_config")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/**
	 * @return router properties for these hosts: address, user, password, the SSH key (with its
	 *         passphrase if asked) and the ports, followed by the given overrides (key, value, ...)
	 */
	PropertySource properties(boolean passphraseKey, String... overrides) throws IOException {
		Map<String, String> values = new HashMap<>();
		values.put(ConnectionSpec.ADDRESS, System.getProperty("ralletix.test.host", "127.0.0.1")); //$NON-NLS-1$ //$NON-NLS-2$
		values.put(ConnectionSpec.USER_NAME, user());
		values.put(ConnectionSpec.PASSWORD, password());
		values.put(ConnectionSpec.PRIVATE_KEY, Files.readString(dir.resolve(passphraseKey ? "pp_key" : "user_key"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The plain key gets a null passphrase, which HashMap allows.
		values.put(ConnectionSpec.PASSPHRASE, passphraseKey ? PASSPHRASE : null);
		values.put("sshPort", String.valueOf(sshPort)); //$NON-NLS-1$
		values.put("telnetPort", String.valueOf(telnetPort)); //$NON-NLS-1$
		values.put("ftpPort", String.valueOf(ftpPort)); //$NON-NLS-1$
		values.put(ConnectionSpec.CONNECTION_TIMEOUT, "5000"); //$NON-NLS-1$
		// Overrides come in key, value pairs and replace the defaults. An odd count throws an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < overrides.length; i += 2) {
			values.put(overrides[i], overrides[i + 1]);
		}
		return new PropertySource() {
			@Override
			public String getProperty(String key) {
				return values.get(key);
			}

			@Override
			public String getProperty(String key, String defaultValue) {
				String value = values.get(key);
				return value == null ? defaultValue : value;
			}

			@Override
			public int getIntProperty(String key, int defaultValue) {
				String value = values.get(key);
				// A value that is not a number throws NumberFormatException.
				return value == null ? defaultValue : Integer.parseInt(value);
			}
		};
	}

	static String user() {
		return System.getProperty("ralletix.test.user", System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String password() {
		return System.getProperty("ralletix.test.password", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	void stop() throws IOException, InterruptedException {
		// Each server is stopped and waited for before its directory is removed.
		for (Process server : servers) {
			server.destroy();
			server.waitFor();
		}
		local("rm", "-rf", dir.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void start(String name, String... command) throws IOException {
		// Each server's output and errors go to "<name>.log" in dir. The message in awaitListening
		// points there.
		servers.add(new ProcessBuilder(command).redirectErrorStream(true)
			.redirectOutput(dir.resolve(name + ".log").toFile()).start()); //$NON-NLS-1$
	}

	String file(String name) {
		return dir.resolve(name).toString();
	}

	private static void local(String... command) throws IOException, InterruptedException {
		// All output is read before waitFor, so a full pipe cannot block the tool. A non-zero exit
		// is thrown with that output.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException(String.join(" ", command) + ": " + output); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	static int[] freePorts(int count) throws IOException {
		ServerSocket[] sockets = new ServerSocket[count];
		int[] ports = new int[count];
		// All sockets stay open until every port is taken, so the ports are distinct. They are
		// then closed so the servers can bind them.
		for (int i = 0; i < count; i++) {
			sockets[i] = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			ports[i] = sockets[i].getLocalPort();
		}
		for (ServerSocket socket : sockets) {
			socket.close();
		}
		return ports;
	}

	private void awaitListening(int port) throws IOException, InterruptedException {
		// 100 tries, each up to a 100 ms connect plus a 100 ms pause, give up after about 20
		// seconds.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", port), 100); //$NON-NLS-1$
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("No server listens on port " + port + " (logs in " + dir + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
