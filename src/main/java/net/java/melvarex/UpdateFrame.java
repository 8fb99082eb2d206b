package net.java.melvarex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * The window telling the user that a new version is available, with its
 * release notes; the user skips this version, is reminded later or installs
 * it. Every choice disposes the window.
 *
 * @see Updater
 */
public class UpdateFrame extends JFrame
{
	/**
	 * Creates the update window.
	 *
	 * @param updater         The updater that found the update.
	 * @param applicationName Name of the application.
	 * @param icon            Icon of the application, or <code>null</code>.
	 * @param currentVersion  Version of the application.
	 * @param update          The newer item.
	 */
	public UpdateFrame(final Updater updater, String applicationName, Icon icon,
		Version currentVersion, final ChannelItem update)
	{
		super("Software Update");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JLabel heading = new JLabel("A new version of " + applicationName +
			" is available!");
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, 14f));
		JPanel text = new JPanel(new GridLayout(0, 1));
		text.add(heading);
		text.add(new JLabel(applicationName + " " + update.getVersion() +
			" is now available; you have " + currentVersion + "."));
		text.add(new JLabel(update.getTitle()));
		if (update.getPubDate() != null)
		{
			text.add(new JLabel(DateFormat.getDateInstance(DateFormat.LONG)
				.format(update.getPubDate())));
		}

		JEditorPane notes = new JEditorPane("text/html", update.getDescription());
		notes.setEditable(false);
		notes.setFocusable(false);
		JScrollPane scroll = new JScrollPane(notes);
		scroll.setPreferredSize(new Dimension(460, 200));

		JButton skip = new JButton("Skip This Version");
		skip.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updater.setIgnoredVersion(update.getVersion());
				dispose();
			}
		});
		JButton later = new JButton("Remind Me Later");
		later.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JButton install = new JButton("Install Update");
		install.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
				updater.installUpdate(update);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		buttons.add(skip);
		buttons.add(later);
		buttons.add(install);

		JPanel center = new JPanel(new BorderLayout(0, 10));
		center.add(text, BorderLayout.NORTH);
		center.add(scroll, BorderLayout.CENTER);
		center.add(buttons, BorderLayout.SOUTH);
		setContent(this, icon, center);
		getRootPane().setDefaultButton(install);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Gives a window of the updater the application's icon, and content
	 * showing the icon at the top left beside the given panel.
	 *
	 * @param frame  The window.
	 * @param icon   Icon of the application, or <code>null</code>.
	 * @param center The panel beside the icon.
	 */
	static void setContent(JFrame frame, Icon icon, JPanel center)
	{
		if (icon instanceof ImageIcon)
		{
			frame.setIconImage(((ImageIcon) icon).getImage());
		}
		JPanel content = new JPanel(new BorderLayout(12, 0));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JLabel iconLabel = new JLabel(icon);
		iconLabel.setVerticalAlignment(SwingConstants.TOP);
		content.add(iconLabel, BorderLayout.WEST);
		content.add(center, BorderLayout.CENTER);
		frame.setContentPane(content);
	}
}
