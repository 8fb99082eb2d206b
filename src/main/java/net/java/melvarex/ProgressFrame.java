package net.java.melvarex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The window following the download, unpacking and installation of an
 * update: it shows the message and progress of a {@link Task}, and offers the
 * task's action. Closing it cancels the task.
 *
 * @see Updater#installUpdate(ChannelItem)
 */
class ProgressFrame extends JFrame
{
	/**
	 * The texts behind the tasks' message keys.
	 */
	private static final ResourceBundle MESSAGES =
		ResourceBundle.getBundle("net.java.melvarex.Messages");

	private JLabel messageLabel = new JLabel(" ");
	private JProgressBar progressBar = new JProgressBar();
	private JButton actionButton = new JButton(" ");
	private volatile Task task;
	private boolean interactive;
	private String progressTextKey;

	/**
	 * Shows each change of the task on the event thread.
	 */
	private PropertyChangeListener taskListener = new PropertyChangeListener()
	{
		public void propertyChange(final PropertyChangeEvent e)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					taskChanged(e.getPropertyName(), e.getNewValue());
				}
			});
		}
	};

	/**
	 * Creates the progress window.
	 *
	 * @param applicationName Name of the application, the window's title.
	 * @param icon            Icon of the application, or <code>null</code>.
	 */
	ProgressFrame(String applicationName, Icon icon)
	{
		super(applicationName);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if (interactive)
				{
					task.cancel();
				}
			}
		});
		actionButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				final Task t = task;
				new Thread(new Runnable()
				{
					public void run()
					{
						t.action();
					}
				}, "task action").start();
			}
		});
		actionButton.setEnabled(false);
		progressBar.setStringPainted(true);
		progressBar.setString("");

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttons.add(actionButton);
		JPanel center = new JPanel(new BorderLayout(0, 8));
		center.add(messageLabel, BorderLayout.NORTH);
		center.add(progressBar, BorderLayout.CENTER);
		center.add(buttons, BorderLayout.SOUTH);
		UpdateFrame.setContent(this, icon, center);
		pack();
		setSize(420, getHeight());
		setLocationRelativeTo(null);
	}

	/**
	 * Stops following the previous task and follows the given one, offering
	 * its action. May be called on any thread.
	 *
	 * @param task The task to follow.
	 */
	void setTask(final Task task)
	{
		if (this.task != null)
		{
			this.task.removePropertyChangeListener(taskListener);
		}
		this.task = task;
		task.addPropertyChangeListener(taskListener);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				taskChanged(Task.INTERACTIVE_PROPERTY, Boolean.FALSE);
				actionButton.setText(MESSAGES.getString(task.getActionNameKey()));
				getRootPane().setDefaultButton(task.isActionDefault() ? actionButton : null);
				progressTextKey = null;
				progressBar.setString("");
			}
		});
	}

	/**
	 * Shows a change of the followed task.
	 *
	 * @param property Name of the task's property.
	 * @param value    Its new value.
	 */
	private void taskChanged(String property, Object value)
	{
		if (Task.INTERACTIVE_PROPERTY.equals(property))
		{
			interactive = ((Boolean) value).booleanValue();
			messageLabel.setEnabled(interactive);
			actionButton.setEnabled(interactive);
		}
		else if (Task.MESSAGE_KEY_PROPERTY.equals(property))
		{
			messageLabel.setText(MESSAGES.getString((String) value));
		}
		else if (Task.PROGRESS_LENGTH_PROPERTY.equals(property))
		{
			int length = ((Integer) value).intValue();
			progressBar.setIndeterminate(length < 0);
			progressBar.setMaximum(Math.max(length, 0));
		}
		else if (Task.PROGRESS_VALUE_PROPERTY.equals(property))
		{
			progressBar.setValue(((Integer) value).intValue());
		}
		else if (Task.PROGRESS_TEXT_KEY_PROPERTY.equals(property))
		{
			progressTextKey = (String) value;
		}
		if (progressTextKey != null)
		{
			progressBar.setString(MessageFormat.format(
				MESSAGES.getString(progressTextKey),
				progressBar.getValue(), progressBar.getMaximum()));
		}
	}
}
