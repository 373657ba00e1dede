package com.ralletix.generic.core;

import java.io.File;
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
import java.util.List;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.ralletix.core.ShellConnection;

/**
 * The test host: Debian's OpenSSH server on loopback, run as the current user with its own host
 * key, its own configuration and a generated key for the test user. Host, port, user, key and
 * known hosts file come from the system properties ralletix.ssh.host, .port, .user, .key and
 * .knownHosts, with this server's values as defaults. Besides the normal shell it serves, each on
 * its own port, a silent host, a host showing a pager prompt, and a shell that finds no commands.
 */
final class SshTestHost {

	private static final String SSHD = "/usr/sbin/sshd"; //$NON-NLS-1$

	/**
	 * Bash without profile and rc files, so the prompt and the output do not depend on the user's
	 * startup files. It is interactive so that it prints a prompt.
	 */
	private static final String SHELL = "exec /bin/bash --noprofile --norc -i"; //$NON-NLS-1$

	private final Path dir;

	private final Process sshd;

	final int shellPort;

	final int silentPort;

	final int pagerPort;

	final int noCommandsPort;

	/**
	 * Starts the server and waits until it listens on all its ports.
	 */
	SshTestHost() throws IOException, InterruptedException {
		dir = Files.createTempDirectory("ralletix-sshd"); //$NON-NLS-1$
		// The order is fixed: shell, silent, pager, no commands.
		int[] ports = freePorts(4);
		shellPort = ports[0];
		silentPort = ports[1];
		pagerPort = ports[2];
		noCommandsPort = ports[3];
		local("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", file("host_key")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		local("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", file("user_key")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		Files.copy(dir.resolve("user_key.pub"), dir.resolve("authorized_keys")); //$NON-NLS-1$ //$NON-NLS-2$
		String hostKey = Files.readString(dir.resolve("host_key.pub")).trim(); //$NON-NLS-1$
		StringBuilder knownHosts = new StringBuilder();
		for (int port : ports) {
			// OpenSSH writes a host on a port other than 22 as "[host]:port". Keys are looked up
			// per host and port, so every port needs its own line.
			knownHosts.append("[127.0.0.1]:").append(port).append(' ').append(hostKey).append('\n'); //$NON-NLS-1$
		}
		Files.writeString(dir.resolve("known_hosts"), knownHosts); //$NON-NLS-1$
		List<String> config = new ArrayList<>();
		for (int port : ports) {
			config.add("Port " + port); //$NON-NLS-1$
		}
		// In sshd_config a Match block lasts until the next Match or the end of the file, so all
		// global options must come before the first Match.
		config.addAll(Arrays.asList("ListenAddress 127.0.0.1", //$NON-NLS-1$
			"HostKey " + file("host_key"), //$NON-NLS-1$ //$NON-NLS-2$
			"PidFile " + file("sshd.pid"), //$NON-NLS-1$ //$NON-NLS-2$
			"AuthorizedKeysFile " + file("authorized_keys"), //$NON-NLS-1$ //$NON-NLS-2$
			"PermitRootLogin prohibit-password", //$NON-NLS-1$
			"PasswordAuthentication no", //$NON-NLS-1$
			"KbdInteractiveAuthentication no", //$NON-NLS-1$
			"UsePAM no", //$NON-NLS-1$
			"StrictModes no", //$NON-NLS-1$
			"PrintMotd no", //$NON-NLS-1$
			"PrintLastLog no", //$NON-NLS-1$
			"ForceCommand " + SHELL, //$NON-NLS-1$
			"Match LocalPort " + silentPort, //$NON-NLS-1$
			"\tForceCommand exec sleep 600", //$NON-NLS-1$
			"Match LocalPort " + pagerPort, //$NON-NLS-1$
			"\tForceCommand echo -n '--More--(50%)'; exec sleep 600", //$NON-NLS-1$
			"Match LocalPort " + noCommandsPort, //$NON-NLS-1$
			"\tForceCommand PATH=/nonexistent " + SHELL)); //$NON-NLS-1$
		Files.write(dir.resolve("sshd_config"), config, StandardCharsets.UTF_8); //$NON-NLS-1$
		// When run as root, sshd needs its privilege separation directory, and "who" needs a login
		// records file.
		if ("root".equals(System.getProperty("user.name"))) { //$NON-NLS-1$ //$NON-NLS-2$
			// As on a booted Debian system: the server's privilege separation directory, and the
			// login records that "who" reads.
			new File("/run/sshd").mkdirs(); //$NON-NLS-1$
			new File("/run/utmp").createNewFile(); //$NON-NLS-1$
		}
		// -D keeps sshd in the foreground so destroy() stops it. -e sends its log to stderr, which
		// ends up in sshd.log for awaitListening to report.
		sshd = new ProcessBuilder(SSHD, "-D", "-e", "-f", file("sshd_config")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			.redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start(); //$NON-NLS-1$
		for (int port : ports) {
			awaitListening(port);
		}
	}

	/**
	 * Opens a shell connection to the configured host and port.
	 */
	ShellConnection connect(int timeoutMillis) throws JSchException, IOException {
		// The ralletix.ssh.port property overrides the port of this server.
		return connect(Integer.getInteger("ralletix.ssh.port", shellPort), timeoutMillis); //$NON-NLS-1$
	}

	/**
	 * Opens a shell connection to a port of the configured host, as the configured user.
	 */
	ShellConnection connect(int port, int timeoutMillis) throws JSchException, IOException {
		JSch jsch = new JSch();
		jsch.addIdentity(System.getProperty("ralletix.ssh.key", file("user_key"))); //$NON-NLS-1$ //$NON-NLS-2$
		jsch.setKnownHosts(System.getProperty("ralletix.ssh.knownHosts", file("known_hosts"))); //$NON-NLS-1$ //$NON-NLS-2$
		Session session = jsch.getSession(user(), host(), port);
		session.connect(timeoutMillis);
		return new ShellConnection(session, timeoutMillis);
	}

	static String host() {
		return System.getProperty("ralletix.ssh.host", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String user() {
		return System.getProperty("ralletix.ssh.user", System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Stops the server and removes its files.
	 */
	void stop() throws IOException, InterruptedException {
		sshd.destroy();
		sshd.waitFor();
		local("rm", "-rf", dir.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the output of a command run on this machine, trimmed
	 */
	static String local(String... command) throws IOException, InterruptedException {
		// All output is read before waitFor, so a command that writes a lot cannot stall on a full
		// pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException(String.join(" ", command) + ": " + output); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return output.trim();
	}

	private String file(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * All sockets stay open until every port is taken, so the ports differ. They are closed before
	 * sshd binds them.
	 */
	private static int[] freePorts(int count) throws IOException {
		ServerSocket[] sockets = new ServerSocket[count];
		int[] ports = new int[count];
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
		// Up to 100 tries, each with a 100 ms connect timeout and a 100 ms pause afterwards.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", port), 100); //$NON-NLS-1$
				return;
			} catch (IOException e) {
				// Stops waiting as soon as sshd has exited; the log read below then shows why.
				if (!sshd.isAlive()) {
					break;
				}
				Thread.sleep(100);
			}
		}
		throw new IOException("sshd does not listen on port " + port + ": " //$NON-NLS-1$ //$NON-NLS-2$
				+ Files.readString(dir.resolve("sshd.log"))); //$NON-NLS-1$
	}
}
