package unnamed;

/*
    MIDP gauges send the colour picker no event: while a theme is open this thread
    refreshes the picker's preview, and the colour that OK stores, from the gauges.
*/
public final class PollThread extends Thread
{
	private volatile boolean stopped;

	public final void requestStop()
	{
		stopped = true;
	}

	public final void run()
	{
		while (!stopped)
		{
			ColorPicker.refresh();
			try
			{
				Thread.sleep (100);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
