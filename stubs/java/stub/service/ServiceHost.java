/*
 * Stand-in for the Windows service host: it starts the service with ApplicationRunner.daemon(args)
 * and, when the process is told to stop (Ctrl-C or SIGTERM), stops it with ApplicationRunner.stop().
 */
package stub.service;

import app.ApplicationRunner;

public class ServiceHost
{
	/** Usage: ServiceHost [configuration-file] */
	public static void main(String[] args)
	{
		ApplicationRunner.daemon(args);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> new ApplicationRunner().stop()));
	}
}
