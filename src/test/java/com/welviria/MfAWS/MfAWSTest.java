/*
 * Runs MfAWS uploads and downloads against a moto_server S3 process that is started once for the
 * class on loopback. Each test connects, points MfAWS.s3Client at that port with path-style
 * addressing and creates the bucket. It then checks either a byte-exact round trip or the false
 * answers for a missing key or local file. moto_server must be on the PATH, and the target folder
 * must exist for its log, or start fails.
 */
package com.welviria.MfAWS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MfAWSTest
{
	static Process server;
	static int port;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// moto_server, an S3 server, on a free loopback port.
	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port; the socket is closed so that moto_server can
		// bind the port itself.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		server = new ProcessBuilder("moto_server", "-H", "127.0.0.1", "-p", "" + port).redirectErrorStream(true).redirectOutput(new File("target/moto.log")).start();
		// Polls until the server accepts a connection: 152 tries, 100 ms apart, about 15 seconds
		// in all, after which the last connect failure is rethrown.
		for (int i = 0; ; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return;
			}
			catch (Exception e)
			{
				if (i > 150) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer()
	{
		server.destroy();
	}

	void connect()
	{
		// Connect must answer true; the client it leaves in MfAWS.s3Client is then pointed at the
		// local server.
		assertTrue(MfAWS.Connect("access", "secret"));
		MfAWS.s3Client.setEndpoint("http://127.0.0.1:" + port);
		MfAWS.s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		MfAWS.s3Client.createBucket("welviria-saves");
	}

	@Test
	public void uploadThenDownloadGivesTheSameBytes() throws Exception
	{
		connect();
		File local = folder.newFile("save.dat");
		// (byte) 200 is stored as -56, so the round trip also covers a byte above 127.
		byte[] bytes = { 1, 2, 3, (byte) 200 };
		Files.write(local.toPath(), bytes);
		assertTrue(MfAWS.UploadFile("welviria-saves", local.getPath(), "player/save.dat"));
		File copy = new File(folder.getRoot(), "copy.dat");
		assertTrue(MfAWS.DownloadFile("welviria-saves", copy.getPath(), "player/save.dat"));
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
		assertTrue(MfAWS.Disconnect());
	}

	@Test
	public void missingKeyOrLocalFileAnswersFalse()
	{
		connect();
		File copy = new File(folder.getRoot(), "missing.dat");
		// A missing key must answer false and leave no local file; an upload whose local file is
		// absent must answer false too.
		assertFalse(MfAWS.DownloadFile("welviria-saves", copy.getPath(), "no/such/key"));
		assertFalse(copy.exists());
		assertFalse(MfAWS.UploadFile("welviria-saves", new File(folder.getRoot(), "absent").getPath(), "absent"));
	}
}
