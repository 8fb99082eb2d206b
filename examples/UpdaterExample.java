import net.java.melvarex.UpdateEvent;
import net.java.melvarex.UpdateListener;
import net.java.melvarex.Updater;
import net.java.melvarex.Version;

/**
 * An application that checks for its updates: run it with the appcast URL and
 * its current version. It prints each update event and runs until it is
 * ended, or until an installed update exits it.
 */
public class UpdaterExample
{
	/**
	 * Checks the appcast at args[0] for a version newer than args[1].
	 */
	public static void main(String[] args) throws InterruptedException
	{
		Updater updater = new Updater("Example", "Example Application",
			new Version(args[1]), null);
		updater.setAppcastURL(args[0]);
		updater.addUpdateListener(new UpdateListener()
		{
			public void checkFailed(UpdateEvent e)
			{
				System.out.println(e);
			}

			public void updateNotFound(UpdateEvent e)
			{
				System.out.println(e);
			}

			public void upToDate(UpdateEvent e)
			{
				System.out.println(e);
			}

			public void updateIgnored(UpdateEvent e)
			{
				System.out.println(e);
			}

			public void updateAvailable(UpdateEvent e)
			{
				System.out.println(e);
			}

			public void applicationRestarting(UpdateEvent e)
			{
				System.out.println(e);
			}
		});
		updater.checkUpdates();
		Thread.sleep(Long.MAX_VALUE);
	}
}
