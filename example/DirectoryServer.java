// Example helper, not part of the toolkit: UnboundID's in-memory directory server, listening on
// 127.0.0.1 only and loaded with an LDIF file. Writes its port to the given file, then runs until
// it is stopped.
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class DirectoryServer {

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Telrenor");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, args[0]);
		server.startListening();
		Files.write(Paths.get(args[1] + ".tmp"), String.valueOf(server.getListenPort()).getBytes());
		Files.move(Paths.get(args[1] + ".tmp"), Paths.get(args[1]), StandardCopyOption.REPLACE_EXISTING);
		Thread.currentThread().join();
	}
}
